/*
 * Compound view that shows one announce using the feed list item layout, without the date or the
 * viewed mark. The constructor inflates that layout into this view, finds the text and icon views
 * and hides every status icon and the date group; displayAnnounce then fills the text, location
 * and info line and turns on the VIP and answered icons when the announce has them.
 * displayAnnounce only turns icons on, so showing a second announce in the same view keeps icons
 * from the first unless hideAnyStatus is called in between.
 */
package com.quabemex.bbs.view.announce.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.api.announces.Announce;
import com.quabemex.bbs.view.utils.StringsUtil;

public class AnnounceItemRender extends FrameLayout {
    private static final String TAG = "AnnounceItemRender";

    private TextView mMainTextView;
    private TextView mLocationTextView;
    private TextView mCategoryTextView;
    private ImageView mStatusIcImageView;
    private ImageView mStatusIcVipView;
    private ImageView mStatusIcAnsweredView;

    private View mDateGroup;

    public AnnounceItemRender(Context context) {
        super(context);
        initView();
    }

    public AnnounceItemRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With this view as root the layout is attached to it and the root itself is returned, so
        // the lookups run on this view.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.announces_feed_listview_item_layout, this);

        mMainTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_main_textview);
        mCategoryTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_category_textview);
        mLocationTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_location_textview);

        mStatusIcImageView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_common);
        mStatusIcVipView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_ic_vip);
        mStatusIcAnsweredView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_ic_answered);

        View icViewed = parent.findViewById(R.id.announces_feed_listview_item_status_ic_viewed);
        // The viewed icon gets no field here and is hidden once, so this view never shows it.
        icViewed.setVisibility(GONE);

        mDateGroup = parent.findViewById(R.id.announces_feed_listview_item_dategroup);

        hideAnyStatus();
        hideDate();
    }

    public void hideDate() {
        mDateGroup.setVisibility(GONE);
    }

    public void hideAnyStatus() {
        mStatusIcImageView.setVisibility(GONE);
        mStatusIcVipView.setVisibility(GONE);
        mStatusIcAnsweredView.setVisibility(GONE);
    }

    private void updateStatusIcons(Announce announce) {

        if (announce.isVip()) {
            displayVipStatus();
        }

        if (announce.isAnsweredOnThisDevice()) {
            displayAnsweredStatus();
        }

    }

    public void displayAnnounce(Announce announce) {

        updateStatusIcons(announce);

        // Full text with no line limit, since no ellipsizing is requested.
        displayAnnounceText(announce.getText(), false);
        displayLocationName(announce.getAuthorCountryName());

        displayInfo(
                announce.getAuthorAge(),
                announce.getAuthorGender(),
                announce.getLookForTitle(),
                announce.getTargetTitle());
    }


    public void displayAnsweredStatus() {
        mStatusIcAnsweredView.setVisibility(VISIBLE);
    }

    public void displayVipStatus() {
        mStatusIcVipView.setVisibility(VISIBLE);
    }

    /**
     * Line breaks are removed before display; with setEllipsize the text is cut to three lines
     * ending in an ellipsis, and without it any limit set earlier on the view stays.
     */
    public void displayAnnounceText(String text, boolean setEllipsize) {
        mMainTextView.setText(StringsUtil.getInstance().clearLineBreaks(text));

        if (setEllipsize) {
            mMainTextView.setMaxLines(3);
            mMainTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void displayLocationName(String text) {
        mLocationTextView.setText(text);
    }

    /**
     * Builds the category line: gender label, a space and the age label, then ", ", the look-for
     * label and lookingForTitle, then ", " and target; target is added only when lookingForTitle
     * is non-empty, so gender "m", title "X" and target "Y" give the male label, age, look-for
     * label with X, then Y.
     */
    public void displayInfo(int age, String gender, String lookingForTitle, String target) {

        String ageLabel = StringsUtil.getInstance().getAgeLabel(getContext(), age);

        String genderLabel = "";
        String lookForLabel = "";

        // Any non-null gender other than "m", ignoring case, is shown as female; a null gender
        // leaves the label empty, so the line then starts with a space.
        if (gender != null)
            genderLabel = gender.equalsIgnoreCase("m") ?
                    getResources().getString(R.string.gender_value_male) :
                    getResources().getString(R.string.gender_value_female);

        String info = genderLabel + " " + ageLabel;
        if(lookingForTitle != null && !lookingForTitle.isEmpty()){
            lookForLabel = getResources().getString(R.string.announces_feed_title_lookfor);
            info = info.concat(", " + lookForLabel + " " + lookingForTitle);
            if(target != null && !target.isEmpty()){
                info = info.concat(", " + target);
            }
        }

        mCategoryTextView.setText(info);
    }

}
