/*
 * Accepts a text widget when its value is non-null and non-empty; any other widget type is
 * rejected.
 */
package com.quabemex.bbs.view.formbuilder.widgets.validation;

import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.TextWidget;

/**
 * A custom validation component for a password cell.
 */
public class PasswordValidator implements WidgetValidator {

    @Override
    public boolean valueIsValid (FormBuilderWidget fb_widget) {
        if (fb_widget instanceof TextWidget) {
            return passwordIsValid ((TextWidget) fb_widget);
        }

        return false;
    }

    private boolean passwordIsValid (TextWidget fb_widget) {
        // No trimming here, so a value made of a single space counts as a valid password.
        return fb_widget.getValue () != null && fb_widget.getValue ().length ()> 0;
    }
}
