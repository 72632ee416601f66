/*
 * Accepts a text widget only when its value holds at least one non-whitespace character; any other
 * widget type is rejected.
 */
package com.quabemex.bbs.view.formbuilder.widgets.validation;

import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.TextWidget;

/**
 * A custom validation component for a quabemex builder.
 */
public class MessageValidator implements WidgetValidator {

    @Override
    public boolean valueIsValid (FormBuilderWidget fb_widget) {
        if (fb_widget instanceof TextWidget) {
            return validateMessage ((TextWidget) fb_widget);
        }

        return false;
    }

    /**
     * Protected, so a subclass can override this text check while keeping the widget type check in
     * valueIsValid.
     */
    protected boolean validateMessage (TextWidget fb_widget) {
        final String value = fb_widget.getValue ();

        // Whitespace-only text such as "   " trims to length zero and is rejected.
        return value != null && value.trim ().length () > 0;
    }

}
