/*
 * Lets the user pick a complaint from a list carried in the arguments, and can switch to a sending
 * view. getView inflates the layout. When the parcelable ComplaintsData is present, initialize
 * finds the list and progress views, fills the list through an adapter and shows the view for the
 * current state. A tap passes the matching Complaint to the OnSelectComplainListener, and setState
 * switches between the list view and the progress view.
 */
package com.quabemex.bbs.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.api.complaints.Complaint;
import com.quabemex.bbs.model.api.complaints.ComplaintsData;

import java.util.List;

public class ComplaintDialog extends BBSFragmentDialog {
    /**
     * react on complain selection
     */
    public interface OnSelectComplainListener {
        /**
         * Invoke it when complain has been selected
         */
        void onSelectComplain(final Complaint complaint);
    }

    /**
     * SELECTION shows the list layout and hides the progress layout; SENDING does the reverse.
     */
    public enum State {
        COMPLAINT_SELECTION,
        COMPLAINT_SENDING,
    }


    public static ComplaintDialog newInstance(final Bundle arguments) {
        final ComplaintDialog dialog = new ComplaintDialog();
        dialog.setArguments(arguments);
        return dialog;
    }


    protected ComplaintsData mComplaintsData;
    protected OnSelectComplainListener mOnSelectComplainListener;

    protected ViewGroup mRootView;
    protected ListView mListView;

    private View mSelectView;
    private View mProcessView;


    /**
     * Kept across view creation, so a rebuilt view is shown in the last state set.
     */
    private State mCurrentState = State.COMPLAINT_SELECTION;


    public void setOnSelectComplainListener(final OnSelectComplainListener listener) {
        mOnSelectComplainListener = listener;
    }


    /**
     * Requires initialize to have run, since it changes the select and process views found there.
     */
    public void setState(final State state) {
        mCurrentState = state;
        invalidateByState();
    }


    protected void invalidateByState() {
        if (mCurrentState == State.COMPLAINT_SELECTION) {
            mSelectView.setVisibility(View.VISIBLE);
            mProcessView.setVisibility(View.GONE);
        }
        else if (mCurrentState == State.COMPLAINT_SENDING) {
            mSelectView.setVisibility(View.GONE);
            mProcessView.setVisibility(View.VISIBLE);
        }
    }


    /*
     * (non-Javadoc)
     * @see com.quabemex.bbs.view.dialogs.BBSFragmentDialog#getView()
     */
    @Override
    public View getView() {
        // Each call inflates a new root and rereads the arguments, replacing the views held in the
        // fields. Without ComplaintsData under ARGS_PARCELABLE_FIELD, the bare layout is returned
        // and the list and state views are never set up.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(getInflateResource(), null, false);
        mComplaintsData = getArguments().getParcelable(ARGS_PARCELABLE_FIELD);

        if (mComplaintsData != null) {
            initialize();
        }

        return mRootView;
    }


    protected void initialize() {
        mSelectView = mRootView.findViewById(R.id.dialog_complaint_select_layout);
        mListView = (ListView) mSelectView.findViewById(R.id.dialog_complaint_listview);
        mListView.setAdapter(getVariantAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (mOnSelectComplainListener != null) {
                    // The adapter was built from this same complaints list, so the tapped position
                    // picks the matching Complaint.
                    final Complaint complaint = mComplaintsData.getComplaints().get(position);
                    mOnSelectComplainListener.onSelectComplain(complaint);
                }
            }
        });

        mProcessView = mRootView.findViewById(R.id.dialog_complaint_process_layout);

        invalidateByState();
    }


    /**
     * Subclasses can return another adapter over the same list; the default shows one text row per
     * complaint.
     */
    protected ComplaintListAdapter getVariantAdapter() {
        return new SingleComplaintListAdapter(getActivity(), mComplaintsData.getComplaints());
    }


    /**
     * Subclasses can swap the layout, which must still contain the select, list and process views
     * that initialize looks up.
     */
    protected int getInflateResource() {
        return R.layout.dialog_complaint_layout;
    }


    /**
     * Complaint listview adapter
     */
    public static abstract class ComplaintListAdapter extends ArrayAdapter<Complaint> {

        public ComplaintListAdapter(final Context context, final List<Complaint> objects) {
            // SingleComplaintListAdapter overrides getView, so the -1 resource id is not used for
            // its rows.
            super(context, -1, objects);
        }
    }


    private static class SingleComplaintListAdapter extends ComplaintListAdapter {

        public SingleComplaintListAdapter(final Context context, final List<Complaint> objects) {
            super(context, objects);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ViewGroup viewGroup;

            // A recycled row is reused as it is, with only its text replaced.
            if (convertView != null) {
                viewGroup = (ViewGroup) convertView;
            }
            else {
                viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.dialog_complaint_listview_item_layout, null, false);
            }

            final TextView textView = (TextView) viewGroup.findViewById(R.id.dialog_complaint_listview_item);
            textView.setText(getItem(position).getMessage());

            return viewGroup;
        }
    }

}
