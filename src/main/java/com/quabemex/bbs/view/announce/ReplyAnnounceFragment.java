/*
 * Shows an announce above a form for replying to it, on top of the form-building base class.
 * initView finds the announce render and the widget container, displayWidget adds each widget to
 * that container with a top margin, and clearView empties it when a new form builder replaces the
 * old one. setAnnounceModel uses the render found in initView, so the view has to exist before it
 * is called.
 */
package com.quabemex.bbs.view.announce;

import android.widget.LinearLayout;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.view.announce.feed.AnnounceItemRender;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;

public class ReplyAnnounceFragment extends FormBuilderFragment {
    private static final String TAG = "ViewAnnounceFragment";

    private AnnounceItemRender mAnnounceRender;
    private LinearLayout mWidgetsContainer;

    @Override
    protected void initView() {
        mAnnounceRender = (AnnounceItemRender) mRootView.findViewById(R.id.fragment_announce_item_render);
        mWidgetsContainer = (LinearLayout) mRootView.findViewById(R.id.form_widgets_container);
    }

    @Override
    public void clearView() {
        if (mWidgetsContainer != null) {
            mWidgetsContainer.removeAllViews();
        }
    }

    @Override
    protected void fillWidget(Field field, FormBuilderWidget widget) {
        // The base call sets the validator first; email fields then also get a hint text.
        super.fillWidget(field, widget);
        if(field.getFieldValue().equalsIgnoreCase("email") && (widget != null) ){
            widget.showHintText(getResources().getString(R.string.widget_text_default_email_description));
        }

    }

    public void setAnnounceModel(Announce announce) {
        mAnnounceRender.displayAnnounce(announce);
    }

    @Override
    protected void displayWidget(FormBuilderWidget widget) {
        // Fields whose value is exactly "text" are not added to the container, yet the base class
        // still fills and collects them, so they still count in form validation.
        if(widget.getField().getFieldValue().equals("text")) return;

        QuabemexLogger.getInstance().log(TAG, "Add widget " + widget);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dimension in pixels, truncated to int, becomes only the top margin, spacing widgets
        // vertically.
        int VPadding = (int) getResources().getDimension(R.dimen.content_normal_v_padding);
        params.setMargins(0, VPadding, 0, 0);

        mWidgetsContainer.addView(widget, params);
    }

    @Override
    protected int getResourceId() {
        return R.layout.announce_reply_fragment_layout;
    }
}
