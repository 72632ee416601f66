/*
 * Presenter for application settings that lets the user pick the announce language. It remembers
 * the language held by UserModel when attached and saves each selection immediately. On detach it
 * calls notifyUpdatedForm only when the stored language differs from that starting value.
 */
package com.quabemex.bbs.presenters;

import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.view.settings.ApplicationSettingsFragment;

public class ApplicationSettingsPresenter extends FragmentPresenter<ApplicationSettingsFragment> {

    private int mStartValue;

    @Override
    protected void onPresenterAttached() {
        initData();
    }

    private void initData() {
        mStartValue = getModel().getAnnounceLang();
        getView().displayLang(mStartValue);
    }

    public void onLangClick() {
        getView().showChooseLanguageDialog();
    }

    private UserModel getModel() {
        return UserModel.getInstance();
    }

    @Override
    protected void onPresenterDetached() {
        if (mStartValue != getModel().getAnnounceLang()) {
            notifyUpdatedForm();
        }
    }

    public void onLangSelected(int lang) {
        getModel().setAnnounceLang(lang);
        getModel().save();
        getView().displayLang(lang);
    }
}
