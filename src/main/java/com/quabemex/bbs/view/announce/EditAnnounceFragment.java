/*
 * Shows the edit form for an existing announcement, placing only the text and make_vip widgets
 * from the FormBuilder into the container. It also shows an optional title, the first block's
 * description and a VIP expiry line. Form validity depends only on the text widget once one is
 * shown. Enabling or disabling walks the whole container, then sets the text widgets again, and
 * about requests from the switch go to an outer listener.
 */
package com.quabemex.bbs.view.announce;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabemex.bbs.BBSApplication;
import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.SwitchWidget;
import com.quabemex.bbs.view.formbuilder.widgets.TextWidget;
import com.quabemex.bbs.view.utils.StringsUtil;
import com.quabemex.bbs.view.utils.ViewBackwardExecutor;

public class EditAnnounceFragment extends FormBuilderFragment {

    private static final String TAG = "EditAnnounceFragment";
    private ViewGroup mWidgetsContainer;
    private AboutListener mAboutListener;

    private SwitchWidget.Listener mSwitcherListener = new SwitchWidget.Listener() {
        @Override
        public void onAboutRequest() {
            if (mAboutListener != null) {
                mAboutListener.onAboutRequest();
            }
        }
    };
    private TextView mDescTextView;
    private View mTitleGroup;
    private TextView mTitleTextView;
    private TextWidget mTextWidget;
    private SwitchWidget mSwitchWidget;
    private TextView mVipUntilText;

    @Override
    protected void initView() {
        mWidgetsContainer = (ViewGroup) mRootView.findViewById(R.id.form_widgets_container);
        mDescTextView = (TextView) mRootView.findViewById(R.id.fragment_input_main_textview);
        mTitleGroup = mRootView.findViewById(R.id.fragment_title_group);
        mTitleTextView = (TextView) mRootView.findViewById(R.id.fragment_title_textview);
        mVipUntilText = (TextView) mRootView.findViewById(R.id.fragment_vip_valid_until_textview);

        // Runs after the views are looked up, so the title group starts hidden until setTitle gets
        // a non-empty text.
        setTitle(null);
    }

    @Override
    public void clearView() {
        if (mWidgetsContainer != null) {
            mWidgetsContainer.removeAllViews();
        }
    }

    @Override
    protected void populateForm() {
        // A new form finds its own text widget in displayWidget, if it has one.
        mTextWidget = null;
        super.populateForm();

        // Reads the description from the first block, so the form must hold at least one block.
        final String description = mFormBuilder.getBlocks().get(0).getDescription();
        if (description != null && !description.isEmpty()) {
            mDescTextView.setText(description);
            mDescTextView.setVisibility(View.VISIBLE);
        } else {
            mDescTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.announce_edit_fragment_layout;
    }

    /**
     * Null or empty text hides the whole title group instead of showing a blank title.
     */
    public void setTitle(String text) {

        if (text == null || text.isEmpty()) {
            mTitleGroup.setVisibility(View.GONE);
            return;
        }

        mTitleGroup.setVisibility(View.VISIBLE);
        mTitleTextView.setText(text);
    }

    /**
     * The label is set even when hidden; days goes to StringsUtil for the period wording inserted
     * into the expiry string.
     */
    public void showVipValidUntil(boolean show, int days) {
        mVipUntilText.setVisibility(show ? View.VISIBLE : View.GONE);
        mVipUntilText.setText(String.format(getString(R.string.announce_vip_expire_after), StringsUtil.getInstance().getPeriodLabel(BBSApplication.getInstance(), days)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        QuabemexLogger.getInstance().log(TAG, "setEnabled: " + enabled);

        // The container walk runs first, then every widget bound to the text field in mWidgetsList
        // is set again explicitly.
        ViewBackwardExecutor.getsInstance().setIterativEnabled(mWidgetsContainer, enabled);

        for (FormBuilderWidget widget : mWidgetsList) {
            if (widget.getField().getFieldValue().equalsIgnoreCase("text")) {
                QuabemexLogger.getInstance().log(TAG, "Enable widget: " + widget);
                widget.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean getIsFormValid() {
        // When a text widget was shown only its validity counts, ignoring other fields; otherwise
        // the base check applies.
        return mTextWidget != null ? mTextWidget.getIsValueValid() : super.getIsFormValid();
    }

    @Override
    protected void displayWidget(FormBuilderWidget widget) {
        final String fieldValue = widget.getField().getFieldValue();
        // Widgets without a field name are never shown.
        if (fieldValue == null || fieldValue.isEmpty()) {
            return;
        }

        // Only these two fields are placed; other widgets are built but never enter the container.
        if (fieldValue.equalsIgnoreCase("text") && widget instanceof TextWidget) {
            mTextWidget = (TextWidget) widget;
            mWidgetsContainer.addView(widget);
        }

        if (fieldValue.equalsIgnoreCase("make_vip") && widget instanceof SwitchWidget) {
            mSwitchWidget = (SwitchWidget) widget;
            mWidgetsContainer.addView(widget);
        }

        // Wires the about listener on every SwitchWidget, placed or not.
        if (SwitchWidget.class.isInstance(widget)) {
            ((SwitchWidget) widget).setAboutListener(mSwitcherListener);
        }

    }

    public interface AboutListener {
        void onAboutRequest();
    }

    public void setAboutListener(AboutListener listener) {
        mAboutListener = listener;
    }
}
