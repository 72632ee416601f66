/*
 * Shows one settings screen whose content is one of three fragments, chosen by a page id string.
 * The home button hands control back to the presenter, which closes this screen and opens the
 * parent.
 */
package com.quabemex.bbs.activity;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quabemex.bbs.R;
import com.quabemex.bbs.presenters.SettingsPagePresenter;
import com.quabemex.bbs.view.settings.ApplicationSettingsFragment;
import com.quabemex.bbs.view.settings.InfoSettingsFragment;
import com.quabemex.bbs.view.settings.PersonalSettingsFragment;
import com.quabemex.bbs.view.settings.SettingsPageFragment;

public class SettingsPageActivity extends BBSActivity<SettingsPagePresenter> {

    private static final String TAG = SettingsPageActivity.class.getSimpleName();

    /**
     * Extra params
     */

    /**
     * Param for page id
     */
    public static final String PAGE_ID = "com.quabemex.bbs.settings_page.page_id";
    /**
     * Page id values
     */
    public static final String PAGE_APPLICATION = "app";
    public static final String PAGE_INFO = "info";
    public static final String PAGE_PERSONAL = "personal";

    @Override
    protected SettingsPagePresenter createPresenter() {
        return new SettingsPagePresenter();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_settings_page_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the up arrow; its taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added to the bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation goes through the presenter instead of the default parent handling, and
            // the tap is reported as consumed.
            getPresenter().closeAndOpenParentActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the fragment and title for pageId; the three ids differ, so at most one branch
     * matches. An id such as "other" leaves fragment null and nothing changes, while a null pageId
     * throws a NullPointerException on equals.
     */
    public void showPage(String pageId) {
        SettingsPageFragment fragment = null;
        int titleId = 0;

        if (pageId.equals(PAGE_PERSONAL)) {
            fragment = new PersonalSettingsFragment();
            titleId = R.string.settings_personal;
        }

        if (pageId.equals(PAGE_INFO)) {
            fragment = new InfoSettingsFragment();
            titleId = R.string.settings_info;
        }

        if (pageId.equals(PAGE_APPLICATION)) {
            fragment = new ApplicationSettingsFragment();
            titleId = R.string.settings_application;
        }

        // Replace keeps a single settings fragment in the container under the tag "setting_page",
        // so a second call swaps the page instead of stacking another on top.
        if (fragment != null && titleId != 0) {
            setTitle(titleId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_page_container, fragment, "setting_page")
                    .commit();
        }
    }
}
