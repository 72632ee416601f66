/*
 * Converts profile data between the app's UserModel and the API's FormBuilder form, using the form
 * fields "email", "birthday" and "iAm". Going from form to model, each value falls back to the
 * model's current one when the field is missing, empty, of the wrong type or unparseable. Going
 * from model to form, a field is written only when the model has a value for it. Gender is "m" or
 * "f" in the model and the variant keys "1" or "2" in the form, and dates use the yyyy-MM-dd text
 * shared in apiFormat.
 */
package com.quabemex.bbs.controller.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.DateField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.model.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserModelAdapter {

    private static final String API_GENDER_MALE = "1";
    private static final String API_GENDER_FEMALE = "2";
    private static final String TAG = "UserModelAdapter";

    // The API's dates keep ASCII digits whatever the device's language.
    private static final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);

    @NonNull
    private String getEmailByForm(@NonNull FormBuilder form, @NonNull String defValue) {
        Field field = form.getField("email");
        // A missing field and an empty value both keep the default, so an empty email never
        // overwrites the model's email.
        if (field == null || TextUtils.isEmpty(field.getValue())) {
            return defValue;
        } else {
            return field.getValue();
        }
    }

    @Nullable
    private Date getBirthDateByForm(@NonNull FormBuilder form, @Nullable Date defValue) {
        Field field = form.getField("birthday");
        // The instanceof check also rejects a null field, and a field that is not a DateField is
        // ignored.
        if (field instanceof DateField && !TextUtils.isEmpty(field.getValue())) {
            try {
                // Expects text such as "yyyy-MM-dd"; a ParseException returns the default instead
                // of propagating.
                return apiFormat.parse(field.getValue());
            } catch (ParseException e) {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    private String getGenderByForm(@NonNull FormBuilder form, @NonNull String defValue) {
        Field field = form.getField("iAm");
        if (field instanceof SelectorField) {
            Variant variant = ((SelectorField) field).getSelectedVariant();
            if (variant == null) {
                return defValue;
            }
            // Key "2" maps to "f" and "1" to "m"; any other selected key, no selection, or a
            // non-selector field returns the default.
            if (variant.getKey().equals(API_GENDER_FEMALE)) {
                return "f";
            } else if (variant.getKey().equals(API_GENDER_MALE)) {
                return "m";
            }
        }
        return defValue;
    }

    /**
     * The auxiliary method to update our Android-side model
     * @param userModel - model to update
     * @param form - formBuilder contains API data
     */
    public void updateModelByForm(UserModel userModel, FormBuilder form) {
        // Each getter falls back to the model's current value, so fields absent from the form
        // leave the model unchanged.
        userModel.setEmail(getEmailByForm(form, userModel.getEmail()));
        userModel.setGender(getGenderByForm(form, userModel.getGender()));
        userModel.setBirthDate(getBirthDateByForm(form, userModel.getBirthDate()));
    }

    /**
     * The auxiliary method to update API-side form from our model
     * @param form - form for update
     * @param userModel - user model contains data
     */
    public void updateFormByModel(FormBuilder form, UserModel userModel) {
        Field emailField = form.getField("email");
        Field iAmField = form.getField("iAm");
        Field dateOfBirthField = form.getField("birthday");

        // isEmpty is called on getEmail and getGender, so those model values must be non-null
        // here.
        if (emailField != null && !userModel.getEmail().isEmpty()){
            emailField.setValue(userModel.getEmail());
        }
        if (dateOfBirthField instanceof DateField && userModel.getBirthDate() != null) {
            dateOfBirthField.setValue(apiFormat.format(userModel.getBirthDate()));
        }
        if (iAmField instanceof SelectorField && !userModel.getGender().isEmpty()) {
            // Any gender other than "m" is sent as the female key "2".
            String findKey = userModel.getGender().equals("m")
                    ? API_GENDER_MALE : API_GENDER_FEMALE;

            // Selects each variant whose key matches; if none matches, the field's selection is
            // left as it was.
            for (Variant variant: ((SelectorField) iAmField).getVariants()) {
                if (variant.getKey().equals(findKey)) {
                    ((SelectorField) iAmField).singleSelect(variant);
                }
            }
        }
    }
}
