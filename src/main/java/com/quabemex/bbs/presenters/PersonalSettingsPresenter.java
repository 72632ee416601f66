/*
 * Shows and edits the email, gender and birth date held in the UserModel singleton. Each edit
 * callback writes one field, saves the model and then redraws all three fields from the model. The
 * click handlers open dialogs filled with the current values.
 */
package com.quabemex.bbs.presenters;

import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.view.dialogs.VariantSelectDialog;
import com.quabemex.bbs.view.settings.PersonalSettingsFragment;

import java.util.Date;

public class PersonalSettingsPresenter extends FragmentPresenter<PersonalSettingsFragment> {

    @Override
    protected void onPresenterAttached() {
        displayData();
    }

    private void displayData() {
        getView().displayEmail(getModel().getEmail());
        getView().displayGender(getModel().getGender());
        getView().displayBirthDate(getModel().getBirthDate());
    }

    private UserModel getModel() {
        return UserModel.getInstance();
    }

    public void onBirthDateSelected(Date data) {
        getModel().setBirthDate(data);
        getModel().save();
        displayData();
    }

    public void onGenderSelected(VariantSelectDialog.Variant data) {
        // Only the variant's key is stored, not the Variant object.
        getModel().setGender(data.getKey());
        getModel().save();
        displayData();
    }

    public void onEmailChanged(String data) {
        getModel().setEmail(data);
        getModel().save();
        displayData();
    }

    public void onBirthDateClick() {
        getView().openSelectBirthDialog((getModel().getBirthDate()));
    }

    public void onGenderClick() {
        getView().openGenderDialog();
    }

    public void onEmailClick() {
        getView().openEditEmailDialog(getModel().getEmail());
    }
}
