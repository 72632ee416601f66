/*
 * A fragment that turns a list of form fields into stacked input widgets made by
 * DefWidgetsFactory, hiding each widget's name and hint text. Fields may arrive before or after
 * the view exists. setFields, onAttach and onCreateView all call populate, which builds widgets
 * only once the root view exists, the fragment is added and fields are set. addWidget appends
 * extra widgets, and clear removes every widget view and drops the list.
 */
package com.quabemex.bbs.view.searchform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.formbuilder.widgets.DefWidgetsFactory;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;

import java.util.ArrayList;
import java.util.List;

public class WidgetsSearchFragment extends Fragment {

    private static final String TAG = "WidgetsSearchFragment";
    /**
     * Protected so subclasses can inflate their own layout through inflateRootView.
     */
    protected ViewGroup mRootView;
    private ViewGroup mContainer;
    private List<Field> mFields;
    private List<FormBuilderWidget> mWidgets;

    protected View inflateRootView(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(layoutResId, container, false);
        return mRootView;
    }

    /**
     * Needs onCreateView to have run first; before that mRootView is null.
     */
    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateRootView(R.layout.search_form_input_fields_layout, inflater, container);
        initView();
        populate();
        return mRootView;
    }

    private void initView() {
        mContainer = (ViewGroup) mRootView.findViewById(R.id.form_widgets_container);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        populate();
    }

    public void setFields(List<Field> fields) {
        QuabemexLogger.getInstance().log(TAG, "Set fields: " + fields);
        mFields = fields;
        populate();
    }

    private void populate() {
        // fillFields appends to the container without removing earlier widgets; clear is what
        // empties it.
        if (mRootView == null || !isAdded() || mFields == null) {
            return;
        }
        fillFields();
    }

    /**
     * Relies on mContainer from initView, so it works only after onCreateView; the list is created
     * lazily because clear sets it to null.
     */
    public void addWidget(FormBuilderWidget widget) {
        if (mWidgets == null) {
            mWidgets = new ArrayList<>();
        }
        mWidgets.add(widget);
        mContainer.addView(widget, getLP());
    }

    private void fillFields() {
        mWidgets = new ArrayList<>();
        for (Field field : mFields) {
            QuabemexLogger.getInstance().log(TAG, "Fill field: " + field.getName());
            FormBuilderWidget widget = DefWidgetsFactory.getInstance().createWidget(getActivity(), field);
            // Fields for which the factory returns no widget are skipped.
            if (widget == null) {
                continue;
            }
            widget.hideNameText();
            widget.hideHintText();
            mWidgets.add(widget);
            mContainer.addView(widget, getLP());
        }
    }

    private LinearLayout.LayoutParams getLP() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every widget gets full width and the same large top margin.
        params.setMargins(0, (int) getResources().getDimension(R.dimen.content_large_v_padding), 0, 0);
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QuabemexLogger.getInstance().log(TAG, "onActivityForResult");
    }

    public void clear() {
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        // Left null rather than empty; addWidget recreates it and fillFields replaces it.
        mWidgets = null;
    }
}
