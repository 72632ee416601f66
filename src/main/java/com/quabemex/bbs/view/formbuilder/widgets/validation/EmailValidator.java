/*
 * Checks that a text widget holds an email address. Any other widget type fails, as does a null
 * value or one shorter than three characters; any other value must match Android's EMAIL_ADDRESS
 * pattern after trimming.
 */
package com.quabemex.bbs.view.formbuilder.widgets.validation;

import android.util.Patterns;

import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.TextWidget;

/**
 * A custom validator for email.
 */
public class EmailValidator implements WidgetValidator {

    @Override
    public boolean valueIsValid (FormBuilderWidget fb_widget) {
        if (fb_widget instanceof TextWidget) {
            return validateEmail ((TextWidget) fb_widget);
        }

        return false;
    }

    private boolean validateEmail (TextWidget fb_widget) {
        final String value = fb_widget.getValue ();
        // The length is measured before trimming, so "  a" passes this check and then fails the
        // pattern match on "a".
        if (value == null || value.length () < 3) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher (value.trim ()).matches ();
    }
}
