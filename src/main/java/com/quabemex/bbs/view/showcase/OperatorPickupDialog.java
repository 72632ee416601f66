/*
 * A dialog that lists operator items and lets the user pick one. newInstance stores an arguments
 * Bundle whose ARGS_PARCELABLE_FIELD entry holds an OperatorsData. getView inflates the list
 * layout, reads that entry and, when it holds a list, binds the list through the inner
 * ArrayAdapter. Tapping a row passes that item to the Listener, if one is set, and then dismisses
 * the dialog. OperatorsData travels in Bundles as a single JSON string that Gson writes and reads
 * back.
 */
package com.quabemex.bbs.view.showcase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.parser.payment.ShowCaseResponse;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;

import java.util.List;

public class OperatorPickupDialog extends BBSFragmentDialog {
    private static final String TAG = "OperatorPickupDialog";
    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    /**
     * Key under which callers put the OperatorsData into the Bundle they pass to newInstance.
     */
    public static final String ARGS_PARCELABLE_FIELD = "bbs.parcelable.select.field";

    private ViewGroup mRootView;

    protected ListView mListView;
    private List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem> mOperators;

    private Listener mListener;

    /**
     * The Bundle is attached with setArguments instead of constructor parameters, so the framework
     * keeps it when it re-creates the fragment.
     */
    public static OperatorPickupDialog newInstance(Bundle args) {
        final OperatorPickupDialog dialog = new OperatorPickupDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View getView() {
        // Inflates with no parent on every call, so each call builds a new view tree and replaces
        // mRootView.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_variants_listview_layout, null, false);

        // getArguments() is used directly, so the dialog must be built through newInstance with a
        // non-null Bundle. A missing entry or a null list leaves the ListView without an adapter.
        OperatorsData operatorsData = getArguments().getParcelable(ARGS_PARCELABLE_FIELD);
        if (operatorsData != null && operatorsData.mOperators != null) {
            buildAdapter(operatorsData);
        }

        return mRootView;
    }

    private void buildAdapter(OperatorsData data) {
        // The click handler looks rows up by position in this same list, which the adapter also
        // shows in order, so positions and list indexes match.
        mOperators = data.mOperators;
        mListView = (ListView) mRootView.findViewById(R.id.fb_widget_main_listview);
        Adapter adapter = new Adapter(getActivity(), R.layout.fb_widget_select_dialog_listview_item_layout, R.id.fb_widget_name_textview, mOperators);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOperatorClick(mOperators.get(position));
            }
        });
    }

    private void onOperatorClick(ShowCaseResponse.TextMessageShowCaseItem.OperatorItem operator) {
        if (mListener != null) {
            mListener.onSelect(operator);
        }
        // Dismisses whether or not a listener is set, so any tap on a row closes the dialog.
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.Mamba_VariantDialogStyle;
    }

    /**
     * Fills each row from the item layout, reusing convertView when the ListView offers one, and
     * writes the item's name into the view with the given text id.
     */
    private class Adapter extends ArrayAdapter<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem> {

        private int textViewId;

        public Adapter(Context context, int resource, int textViewResourceId, List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem> objects) {
            super(context, resource, textViewResourceId, objects);
            this.textViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup item;
            if (convertView != null) {
                item = (ViewGroup) convertView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                item = (ViewGroup) inflater.inflate(R.layout.fb_widget_select_dialog_listview_item_layout, null, false);
            }

            TextView textView = (TextView) item.findViewById(textViewId);
            textView.setText(getItem(position).name);
            return item;
        }
    }

    public interface Listener {
        void onSelect(ShowCaseResponse.TextMessageShowCaseItem.OperatorItem operator);
    }

    /**
     * Carries the operator list through a Parcel as one JSON string, so the items need no
     * Parcelable code of their own.
     */
    public static class OperatorsData implements Parcelable {
        private List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem> mOperators;

        public OperatorsData(List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem> operators) {
            mOperators = operators;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected OperatorsData(Parcel in) {
            final Gson gson = new Gson();
            final TypeToken<List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem>> token = new TypeToken<List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem>>() {
            };
            // This single readString mirrors the single writeString in writeToParcel. The
            // TypeToken gives Gson the list's element type, which a plain List.class could not
            // carry.
            mOperators = gson.fromJson(in.readString(), token.getType());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            final Gson gson = new Gson();
            final TypeToken<List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem>> token = new TypeToken<List<ShowCaseResponse.TextMessageShowCaseItem.OperatorItem>>() {
            };
            // The whole list goes into one string. Gson writes a null list as the JSON null
            // literal, which reads back as null.
            dest.writeString(gson.toJson(mOperators));
        }

        public static final Creator<OperatorsData> CREATOR = new Creator<OperatorsData>() {
            @Override
            public OperatorsData createFromParcel(Parcel in) {
                return new OperatorsData(in);
            }

            @Override
            public OperatorsData[] newArray(int size) {
                return new OperatorsData[size];
            }
        };
    }
}
