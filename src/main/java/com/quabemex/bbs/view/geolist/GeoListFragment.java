/*
 * Shows geolocation variants in a list and reports the tapped one to a registered listener.
 * Variants may arrive before or after the view exists. displayVariants stores a new adapter, and
 * tryToPopulate binds it only once both the adapter and the list view are present. It is called
 * from view creation, attachment and displayVariants, so whichever step comes last does the
 * binding. A row click reads the variant from the current adapter and passes it to the listener
 * when one is set.
 */
package com.quabemex.bbs.view.geolist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.geo.GeoListVariant;

import java.util.List;

/**
 * Geolocation option variants list.
 */
public class GeoListFragment extends Fragment {
    private static final String TAG = "GeoListFragment";

    // views
    private ViewGroup mRootView;
    private ListView mListView;

    // data
    private GeoListAdapter mAdapter;

    // listener
    private OnGeoLocationSelectListener mListener;

    /**
     * Geolocation item selection callback.
     */
    public interface OnGeoLocationSelectListener {
        void onGeoLocationSelected (GeoListVariant variant);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInsatnceState) {
        mRootView = (ViewGroup) inflater.inflate (R.layout.variants_listview_layout, container, false);

        // initView must run first, since tryToPopulate needs mListView to be set.
        initView ();
        // Binds variants that were set before this view was created.
        tryToPopulate ();

        return mRootView;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);

        // Harmless before the view exists: tryToPopulate does nothing while mListView is null.
        tryToPopulate ();
    }

    private void initView () {
        mListView = (ListView) mRootView.findViewById (R.id.fb_widget_main_listview);
        mListView.setOnItemClickListener (mOnItemClickListener);
    }

    /**
     * Calls made before onCreateView are dropped, not stored for later.
     */
    public void setVisibility (int visibility) {
        if (mRootView == null) {
            return;
        }

        mRootView.setVisibility (visibility);
    }

    /**
     * Displays list view with the passed variants.
     */
    public void displayVariants (List<GeoListVariant> variantsList) {
        // clear previous adapter
        clearAdapter ();

        // The adapter is built on the activity as its context, and the given list becomes its
        // data.
        mAdapter = new GeoListAdapter (getActivity (), variantsList);
        tryToPopulate ();
    }

    private void tryToPopulate () {
        // When either part is missing, the call waits for the other path to supply it.
        if (mAdapter != null && mListView != null) {
            populate ();
        }
    }

    private void populate () {
        QuabemexLogger.getInstance ().log (TAG, "Populate: " + mAdapter);

        mListView.setAdapter (mAdapter);
    }

    private void clearAdapter () {
        if (mAdapter == null) {
            return;
        }

        // ArrayAdapter.clear empties the list the adapter was built on, so the list passed to the
        // previous displayVariants call is emptied as well.
        mAdapter.clear ();
        mAdapter = null;
    }

    // == listeners
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener () {
        @Override
        public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
            // The position maps into mAdapter, which is the adapter bound to this list.
            GeoListVariant geoLocation = mAdapter.getItem (position);

            if (mListener != null) {
                mListener.onGeoLocationSelected (geoLocation);
            }
        }
    };

    // ==== setters ====
    public void setGeoSelectListener (OnGeoLocationSelectListener listener) {
        this.mListener = listener;
    }
}
