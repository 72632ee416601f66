package com.quabemex.bbs.view.formbuilder.widgets.validation;

import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;

/**
 * The interface representing the basic process of widget validation.
 */
public interface WidgetValidator {

    /**
     * Returns true only if the widget's current value passes this validator's rule.
     */
    boolean valueIsValid (FormBuilderWidget fb_widget);

}
