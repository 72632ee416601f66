/*
 * Shows the single settings page named by the launching intent; the page id extra is required, and
 * its absence throws at attach time.
 */
package com.quabemex.bbs.presenters;

import android.content.Intent;

import com.quabemex.bbs.activity.SettingsPageActivity;

public class SettingsPagePresenter extends ActivityPresenter<SettingsPageActivity> {


    @Override
    protected void onPresenterAttached() {
        Intent intent = getActivity().getIntent();
        if(!intent.hasExtra("com.quabemex.bbs.settings_page.page_id")) {
            throw new RuntimeException("Invalid page id");
        }
        String currentPageId = intent.getStringExtra("com.quabemex.bbs.settings_page.page_id");
        getView().showPage(currentPageId);
    }
}
