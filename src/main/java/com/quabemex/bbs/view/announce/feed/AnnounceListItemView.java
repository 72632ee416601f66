/*
 * Feed list row showing an announce, its status icons and an optional date header. displayAnnounce
 * fills the texts, then resets all icons and re-enables the content, then picks icons: announces
 * created on this device show their publication status plus VIP, others show VIP, answered and
 * viewed marks. Rows are bound through AnnounceItemViewHolder in a RecyclerView and reused, so
 * each bind starts from hideAnyStatus and sets the date group visible or gone, and icons and date
 * from an earlier announce do not carry over. Marking an announce as viewed also disables the
 * content group, which the next reset enables again.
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
import com.quabemex.bbs.view.utils.ViewBackwardExecutor;

public class AnnounceListItemView extends FrameLayout {
    private TextView mMainTextView;
    private TextView mLocationTextView;
    private TextView mCategoryTextView;
    private ImageView mStatusIcImageView;
    private ImageView mStatusIcVipView;
    private ImageView mStatusIcAnsweredView;
    private ImageView mStatusIcViewedView;

    private View mDateGroup;
    private View mContentGroup;
    private TextView mDateTextView;

    public AnnounceListItemView(Context context) {
        super(context);

        initView(context);
    }

    public AnnounceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public AnnounceListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view makes the returned root this view itself.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.announces_feed_listview_item_layout, this, true);

        mMainTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_main_textview);
        mCategoryTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_category_textview);
        mLocationTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_location_textview);

        mStatusIcImageView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_common);
        mStatusIcViewedView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_ic_viewed);
        mStatusIcVipView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_ic_vip);
        mStatusIcAnsweredView = (ImageView) parent.findViewById(R.id.announces_feed_listview_item_status_ic_answered);

        // The group disabled for viewed announces and enabled again on every reset.
        mContentGroup = parent.findViewById(R.id.announces_feed_listview_item);
        mDateGroup = parent.findViewById(R.id.announces_feed_listview_item_dategroup);

        mDateTextView = (TextView) parent.findViewById(R.id.announces_feed_listview_item_date_textview);
    }

    private void displayDate(String date) {
        mDateGroup.setVisibility(VISIBLE);
        mDateTextView.setText(date);
    }

    private void hideDate() {
        mDateGroup.setVisibility(GONE);
    }

    /**
     * Takes "is new": announces that are not new get the viewed icon and a disabled content group,
     * while new ones keep the state hideAnyStatus left.
     */
    private void displayAsNew(boolean isNew) {
        if (!isNew) {
            displayViewedStatus();
        }
    }

    private void hideAnyStatus() {
        mStatusIcImageView.setVisibility(GONE);
        mStatusIcVipView.setVisibility(GONE);
        mStatusIcViewedView.setVisibility(GONE);
        mStatusIcAnsweredView.setVisibility(GONE);

        // Re-enables the content on every reset because an earlier viewed announce in this reused
        // row may have disabled it.
        ViewBackwardExecutor.getsInstance().setIterativEnabled(mContentGroup, true);
    }

    private void displayEditableStatus() {
        // All own-announce statuses share this one icon view and only swap its image, so at most
        // one of them is visible at a time.
        mStatusIcImageView.setImageResource(R.drawable.announce_view_ic_edit);
        mStatusIcImageView.setVisibility(VISIBLE);
    }

    private void displayWaitEmailConfirmStatus() {
        mStatusIcImageView.setImageResource(R.drawable.announce_view_ic_email_confirm);
        mStatusIcImageView.setVisibility(VISIBLE);
    }

    private void displayOnModerationStatus() {
        mStatusIcImageView.setImageResource(R.drawable.announce_view_ic_moderation);
        mStatusIcImageView.setVisibility(VISIBLE);
    }

    private void displayRejectedStatus() {
        mStatusIcImageView.setImageResource(R.drawable.announce_view_ic_rejected);
        mStatusIcImageView.setVisibility(VISIBLE);
    }

    private void displayAnsweredStatus() {
        mStatusIcAnsweredView.setVisibility(VISIBLE);
    }

    private void displayVipStatus() {
        mStatusIcVipView.setVisibility(VISIBLE);
    }

    private void displayViewedStatus() {
        mStatusIcViewedView.setVisibility(VISIBLE);
        ViewBackwardExecutor.getsInstance().setIterativEnabled(mContentGroup, false);
    }

    private void displayAnnounceText(String text, boolean setEllipsize) {
        mMainTextView.setText(StringsUtil.getInstance().clearLineBreaks(text));

        if (setEllipsize) {
            mMainTextView.setMaxLines(3);
            mMainTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void displayLocationName(String text) {
        mLocationTextView.setText(text);
    }

    /**
     * Same category-line rule as AnnounceItemRender.displayInfo, but the strings come from the
     * passed context rather than this view's resources.
     */
    private void displayInfo(Context context, int age, String gender, String lookingForTitle, String target) {
        String ageLabel = StringsUtil.getInstance().getAgeLabel(context, age);
        String genderLabel = "";
        String lookForLabel = "";

        // Any non-null gender other than "m", ignoring case, is labeled female; null leaves the
        // label empty.
        if (gender != null) {
            genderLabel = gender.equalsIgnoreCase("m") ?
                    context.getString(R.string.gender_value_male) :
                    context.getString(R.string.gender_value_female);
        }

        String info = genderLabel + " " + ageLabel;
        if(lookingForTitle != null && !lookingForTitle.isEmpty()){
            lookForLabel = context.getString(R.string.announces_feed_title_lookfor);
            info = info.concat(", " + lookForLabel + " " + lookingForTitle);
            if(target != null && !target.isEmpty()){
                info = info.concat(", " + target);
            }
        }

        mCategoryTextView.setText(info);
    }

    // Status codes: 0 awaiting e-mail confirmation, 1 on moderation, 2 editable, 3 and 5 rejected.
    private void updateStatusIconsForOwnAnnounce(Announce announce) {
        // Rejected and anti-spam-blocked both show the rejected icon, and any other status leaves
        // the common icon hidden; own announces never show the answered or viewed marks.
        switch (announce.getStatus()) {
            case Announce.STATUS_WAIT_EMAIL_CONFIRM:
                displayWaitEmailConfirmStatus();
                break;

            case Announce.STATUS_WAIT_MODERATOR:
                displayOnModerationStatus();
                break;

            case Announce.STATUS_PUBLISHED:
                displayEditableStatus();
                break;

            case Announce.STATUS_REJECTED:
                displayRejectedStatus();
                break;

            case Announce.STATUS_ANTI_SPAM_BLOCKED:
                displayRejectedStatus();
                break;

            default:
                break;
        }

        if (announce.isVip()) {
            displayVipStatus();
        }
    }

    private void updateStatusIcons(Announce announce) {
        if (announce.isVip()) {
            displayVipStatus();
        }

        if (announce.isAnsweredOnThisDevice()) {
            displayAnsweredStatus();
        }

        // Negated because displayAsNew takes whether the announce is new: one viewed before gets
        // the viewed icon and disabled content.
        displayAsNew(!announce.isViewedBefore());
    }

    public void displayAnnounce(Context context, Announce announce, boolean displayDate) {
        // List rows cut the text to three lines with an ellipsis.
        displayAnnounceText(announce.getText(), true);
        displayLocationName(announce.getAuthorCountryName());
        displayInfo(context, announce.getAuthorAge(), announce.getAuthorGender(),
                announce.getLookForTitle(), announce.getTargetTitle());

        boolean ownerAnnounce = announce.isCreatedOnThisDevice();

        // Reset after the texts and before the icons, so either branch starts from all icons
        // hidden and content enabled.
        hideAnyStatus();

        if (ownerAnnounce) {
            updateStatusIconsForOwnAnnounce(announce);
        } else {
            updateStatusIcons(announce);
        }

        // Hiding the date otherwise matters because a reused row may have shown one for an earlier
        // announce.
        if (displayDate) {
            displayDate(announce.getTimestampDisplayable());
        } else {
            hideDate();
        }
    }
}
