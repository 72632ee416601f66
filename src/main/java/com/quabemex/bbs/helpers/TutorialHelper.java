/*
 * Prepares the new-announce form for the tutorial: it updates the linked iAm, lookFor and target
 * selectors, picks the first target variant, puts the given text into the text field and fills an
 * empty password with a generated one.
 */
package com.quabemex.bbs.helpers;

import com.quabemex.bbs.billing.util.Security;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.controller.api.formbuilder.utils.MappedSelectorFieldController;

import java.util.List;

public final class TutorialHelper {

    private static final int PASSWORD_LENGTH = 6;
    private static TutorialHelper sInstance = new TutorialHelper();

    private TutorialHelper() {
        // do nothing
    }

    public static TutorialHelper getInstance() {
        return sInstance;
    }

    public void updateNewAnnounceForm(FormBuilder formBuilder, String announceText) {
        // The update runs first so that the target selection below acts on the field state it
        // leaves behind.
        new MappedSelectorFieldController(formBuilder, "iAm", "lookFor", "target").update();
        Field targetField = formBuilder.getField("target");
        if (targetField instanceof MappedSelectorField) {
            MappedSelectorField target = ((MappedSelectorField) targetField);
            List<Variant> variants = target.getVariants();
            // With no variants, nothing is selected and the target stays as the update left it.
            if (!variants.isEmpty()) {
                target.singleSelect(variants.get(0));
            }
        }

        Field textField = formBuilder.getField("text");
        if (textField != null) {
            textField.setValue(announceText);
        }

        // Unlike the target and text fields, this one is used without a null check, so the form
        // must contain a field named password; a non-empty value is kept and only an empty one
        // gets a generated PASSWORD_LENGTH (6) character password.
        Field passwordField = formBuilder.getField("password");
        if (passwordField.getValue().isEmpty()) {
            passwordField.setValue(Security.generatePassword(PASSWORD_LENGTH));
        }
    }


}
