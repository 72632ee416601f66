/*
 * Shows the application settings page, which holds a single language row. A click on that row is
 * passed to the presenter. showChooseLanguageDialog offers a two-way choice whose confirm and
 * decline handlers send one of two announcement language modes back to the presenter. displayLang
 * writes the chosen mode into the row as text.
 */
package com.quabemex.bbs.view.settings;

import com.quabemex.bbs.R;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.presenters.ApplicationSettingsPresenter;
import com.quabemex.bbs.view.dialogs.ConfirmationDialog;
import com.quabemex.bbs.view.settings.SettingsList.SettingsListView;

import java.util.Locale;

public class ApplicationSettingsFragment extends SettingsPageFragment<ApplicationSettingsPresenter> {

    private static final String SETTING_NOTIFICATION = "notification";
    private static final String SETTING_LANG = "lang";
    private static final String SETTING_CLEAR_DATA = "clear_data";

    private static final String TAG = "ApplicationSettingsFragment";

    @Override
    protected ApplicationSettingsPresenter createPresenter() {
        return new ApplicationSettingsPresenter();
    }

    @Override
    protected void initSettingsList() {
        // Only the language row is added, so onSettingItemClick has just this one id to handle.
        // The item starts with an empty value, so its value text stays hidden until displayLang
        // runs.
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_LANG, getContext().getString(R.string.settings_lang)));
    }

    public void showChooseLanguageDialog(){
        // Passes the all-languages text and the current language name, the two options that the
        // confirm and decline handlers below choose between.
        ConfirmationDialog dialog = ConfirmationDialog.newDialog(getString(R.string.settings_lang_dialog_title),
                getString(R.string.settings_lang_dialog_message),
                getString(R.string.settings_lang_dialog_all_langs),
                getCurrentLangName()
        );

        dialog.setResultListener(
                new ConfirmationDialog.ResultListener() {
                    @Override
                    public void onConfirm() {
                        ApplicationSettingsFragment.this.onLangConfirm();
                    }

                    @Override
                    public void onDecline() {
                        ApplicationSettingsFragment.this.onLangDecline();
                    }
                }
        );
        dialog.show(getFragmentManager(), TAG);
    }

    // 2: use the current system language
    private void onLangDecline() {
        getPresenter().onLangSelected(UserModel.ANNOUNCE_LANG_CURRENT);
    }

    // 1: all languages
    private void onLangConfirm() {
        getPresenter().onLangSelected(UserModel.ANNOUNCE_LANG_ALL);
    }

    private String getCurrentLangName(){
        // Display name of the default locale's language, written in that language, e.g. "English"
        // for en_US or "Deutsch" for de_DE.
        return Locale.getDefault().getDisplayLanguage();
    }

    @Override
    protected void onSettingItemClick(SettingsListView.SettingsItem item) {
        if (item.getId().equals(SETTING_LANG)){
            getPresenter().onLangClick();
        }
    }

    public void displayLang(int langMode) {
        // Any mode other than ANNOUNCE_LANG_CURRENT shows the all-languages label, not just
        // ANNOUNCE_LANG_ALL.
        if (langMode == UserModel.ANNOUNCE_LANG_CURRENT){
            mSettingsList.updateItemValue(SETTING_LANG, getCurrentLangName());
        } else {
            mSettingsList.updateItemValue(SETTING_LANG, getString(R.string.settings_lang_dialog_all_langs));
        }
    }
}
