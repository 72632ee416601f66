/*
 * Shows the information settings page with four rows: support, rate, agreement and rules, in that
 * order. Each row click is logged and then forwarded to the matching presenter handler. openRate
 * shows the rating dialog.
 */
package com.quabemex.bbs.view.settings;

import com.quabemex.bbs.R;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.presenters.InfoSettingsPresenter;
import com.quabemex.bbs.view.dialogs.BeggarDialog;
import com.quabemex.bbs.view.settings.SettingsList.SettingsListView;

public class InfoSettingsFragment extends SettingsPageFragment<InfoSettingsPresenter> {
    private static final String TAG = "InfoSettingsFragment";

    private static final String SETTING_SUPPORT = "support";
    private static final String SETTING_RATE = "rate";
    private static final String SETTING_AGREEMENT = "agreement";
    private static final String SETTING_RULES = "rules";

    @Override
    protected InfoSettingsPresenter createPresenter() {
        return new InfoSettingsPresenter();
    }

    @Override
    protected void onSettingItemClick(SettingsListView.SettingsItem item) {
        // SettingsItem.toString returns the id, so the log line reads e.g. "Click: rate".
        QuabemexLogger.getInstance().log(TAG, "Click: " + item);
        // The ids are distinct, so at most one of these checks matches. An unknown id does nothing
        // beyond the log line.
        if (item.getId().equals(SETTING_AGREEMENT)) {
            getPresenter().onAgreementClick();
        }

        if (item.getId().equals(SETTING_RATE)) {
            getPresenter().onRateClick();
        }

        if (item.getId().equals(SETTING_SUPPORT)) {
            getPresenter().onSupportClick();
        }

        if (item.getId().equals(SETTING_RULES)) {
            getPresenter().onRulesClick();
        }
    }

    @Override
    protected void initSettingsList() {
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_SUPPORT, getContext().getString(R.string.settings_support)));
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_RATE, getContext().getString(R.string.settings_rate)));
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_AGREEMENT, getContext().getString(R.string.settings_agreement)));
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_RULES, getContext().getString(R.string.settings_rules)));
    }


    public void openRate() {
        // Uses the activity's support fragment manager rather than this fragment's, under the
        // dialog's own default tag.
        BeggarDialog
                .createDialog()
                .show(this.getActivity().getSupportFragmentManager(), BeggarDialog.DEF_TAG);
    }
}
