/*
 * Presents a rejected announce taken from the launching intent and refreshes it when a new intent
 * arrives. Editing is turned off on attach. Each intent then allows editing only when an announce
 * is present and its status is not anti-spam blocked. With no announce, the title is shown and set
 * to the rules text.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;

import com.quabemex.bbs.R;
import com.quabemex.bbs.activity.RejectedAnnounceActivity;
import com.quabemex.bbs.model.api.announces.Announce;

public class RejectedAnnouncePresenter extends ActivityPresenter<RejectedAnnounceActivity> {

    private static final String TAG = "RejectedAnnouncePresenter";
    private Announce mAnnounce;

    @Override
    public void onPresenterAttached() {
        mView.setEditable(false);
        initData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    private void initData() {
        parseIntent(mView.getIntent());

    }

    private void parseIntent(Intent intent) {
        // Without extras, mAnnounce keeps its previous value: null at first, or the announce from
        // an earlier intent.
        if(intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            mAnnounce = intent.getParcelableExtra("bbs.activity.extra.announce.model");
        }
        getView().setEditable(mAnnounce != null && mAnnounce.getStatus() != Announce.STATUS_ANTI_SPAM_BLOCKED);
        getView().showTitle(mAnnounce == null);
        if(mAnnounce == null) {
            getView().setTitle(R.string.title_settings_rule);
        }
    }

    public void onEditRequest() {
        if(mAnnounce != null) {
            openEditAnnounceActivity(mAnnounce.getId());
        }
        // The activity finishes even when there is no announce to edit.
        mView.finish();
    }

    public void onDebugButtonClick() {
        openInfoScreen();
    }
}
