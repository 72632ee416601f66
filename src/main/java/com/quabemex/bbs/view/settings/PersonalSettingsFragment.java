/*
 * Shows the personal settings page with gender, age and email rows. Row clicks go to the
 * presenter. Three dialogs can be opened here: a date picker, a gender choice and an email editor.
 * Each dialog's result goes back to the presenter through a small private forwarding method. The
 * display methods write stored values into the rows, using the shared undefined label for missing
 * data and turning a birth date into an age label.
 */
package com.quabemex.bbs.view.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.TimeStampUtils;
import com.quabemex.bbs.presenters.PersonalSettingsPresenter;
import com.quabemex.bbs.view.dialogs.EditDateDialog;
import com.quabemex.bbs.view.dialogs.EmailEditDialog;
import com.quabemex.bbs.view.dialogs.VariantSelectDialog;
import com.quabemex.bbs.view.settings.SettingsList.SettingsListView;
import com.quabemex.bbs.view.utils.StringsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalSettingsFragment extends SettingsPageFragment<PersonalSettingsPresenter> {
    private static final String TAG = "PersonalSettingsFragment";

    private static final String SETTING_GENDER = "gender";
    private static final String SETTING_AGE = "age";
    private static final String SETTING_EMAIL = "email";

    @Override
    protected PersonalSettingsPresenter createPresenter() {
        return new PersonalSettingsPresenter();
    }

    @Override
    protected void initSettingsList() {
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_GENDER, getContext().getString(R.string.settings_gender)));
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_AGE, getContext().getString(R.string.settings_age)));
        mSettingsList.addItem(new SettingsListView.SettingsItem(SETTING_EMAIL, getContext().getString(R.string.settings_email)));
    }

    /**
     * Row ids are distinct, so only one branch runs per click.
     */
    @Override
    protected void onSettingItemClick(SettingsListView.SettingsItem item) {
        if (item.getId().equals(SETTING_AGE)) {
            getPresenter().onBirthDateClick();
        }
        if (item.getId().equals(SETTING_GENDER)) {
            getPresenter().onGenderClick();
        }
        if (item.getId().equals(SETTING_EMAIL)) {
            getPresenter().onEmailClick();
        }
    }

    public void openSelectBirthDialog(Date currentDate) {
        // The dialog starts at currentDate, and the picked date reaches the presenter through
        // onBirthDateSelected.
        EditDateDialog dialog = EditDateDialog.newInstance(currentDate);
        dialog.setResultListener(new EditDateDialog.ResultListener() {
            @Override
            public void onDateSelected(Date birthDate) {
                PersonalSettingsFragment.this.onBirthDateSelected(birthDate);
            }
        });

        // All three dialogs here use the same TAG with this fragment's manager.
        dialog.show(getFragmentManager(), TAG);
    }

    private void onBirthDateSelected(Date date) {
        getPresenter().onBirthDateSelected(date);
    }

    /**
     * Maps stored gender codes to labels: "f" to female, "m" to male, and anything else, including
     * an empty string, to the undefined label. genderValue must not be null, since equals is
     * called on it.
     */
    public String getGenderLexem(String genderValue) {
        if (genderValue.equals("f")) {
            return getContext().getString(R.string.gender_value_female);
        }
        if (genderValue.equals("m")) {
            return getContext().getString(R.string.gender_value_male);
        }
        return getString(R.string.settings_lang_undefined_value);
    }

    public void openGenderDialog() {
        List<VariantSelectDialog.Variant> variants = new ArrayList<>();

        // The variant codes are the same "f" and "m" that getGenderLexem accepts, so a chosen
        // variant later displays with a matching label.
        variants.add(new VariantSelectDialog.Variant("f", getGenderLexem("f")));
        variants.add(new VariantSelectDialog.Variant("m", getGenderLexem("m")));

        VariantSelectDialog dialog = VariantSelectDialog.newInstance(variants);
        dialog.setResultListener(new VariantSelectDialog.ResultListener() {
            @Override
            public void onVariantSelected(VariantSelectDialog.Variant selected) {
                PersonalSettingsFragment.this.onGenderSelected(selected);
            }
        });

        dialog.show(getFragmentManager(), TAG);
    }

    private void onGenderSelected(VariantSelectDialog.Variant selected) {
        // Forwards the whole variant, code and label, to the presenter.
        getPresenter().onGenderSelected(selected);
    }

    public void openEditEmailDialog(String currentValue) {
        // Prefills the editor with the current address and shows the short email description text.
        EmailEditDialog emailEditDialog = EmailEditDialog.newEmailEditDialog(currentValue,
                getString(R.string.dialog_edit_text_email_description_short));
        emailEditDialog.setResultListener(new EmailEditDialog.ResultListener() {
            @Override
            public void onValueChanged(String newValue) {
                PersonalSettingsFragment.this.onEmailChanged(newValue);
            }
        });

        emailEditDialog.show(getFragmentManager(), TAG);
    }

    private void onEmailChanged(String newValue) {
        getPresenter().onEmailChanged(newValue);
    }

    public void displayEmail(@NonNull String emailValue) {
        // An empty address shows the undefined label instead of an empty value, which the row
        // would otherwise hide.
        if (emailValue.isEmpty()) {
            mSettingsList.updateItemValue(SETTING_EMAIL, getString(R.string.settings_lang_undefined_value));
        } else {
            mSettingsList.updateItemValue(SETTING_EMAIL, emailValue);
        }
    }

    public void displayGender(@NonNull String value) {
        String genderLexem;
        // A non-empty but unknown code also ends up as the undefined label, inside getGenderLexem.
        if (!value.isEmpty()){
            genderLexem = getGenderLexem(value);
        } else {
            genderLexem = getString(R.string.settings_lang_undefined_value);
        }
        mSettingsList.updateItemValue(SETTING_GENDER, genderLexem);
    }

    public void displayBirthDate(@Nullable Date birthDate) {
        String value;
        if (birthDate != null) {
            TimeStampUtils timeStampUtils = TimeStampUtils.getInstance();
            // The age comes from TimeStampUtils and is turned into a localized label by
            // StringsUtil, which needs the context for resources.
            int age = timeStampUtils.getAge(birthDate);
            value = StringsUtil.getInstance().getAgeLabel(getContext(), age);
        } else {
            // A null date means no birth date is stored, so the undefined label is shown.
            value = getString(R.string.settings_lang_undefined_value);
        }

        mSettingsList.updateItemValue(SETTING_AGE, value);
    }

}
