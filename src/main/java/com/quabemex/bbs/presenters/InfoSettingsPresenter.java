/*
 * Routes taps on the info settings screen: rules, support, rating and agreement each forward to an
 * inherited open method, NavigationUtils or the view.
 */
package com.quabemex.bbs.presenters;

import com.quabemex.bbs.view.settings.InfoSettingsFragment;

public class InfoSettingsPresenter extends FragmentPresenter<InfoSettingsFragment>{

    public void onRulesClick() {
        openRejectedActivity(null);
    }

    public void onSupportClick() {
        NavigationUtils.getInstance().openFeedback(getActivity());
    }

    public void onRateClick() {
        getView().openRate();
    }

    public void onAgreementClick() {
        openAgreementActivity();
    }

}
