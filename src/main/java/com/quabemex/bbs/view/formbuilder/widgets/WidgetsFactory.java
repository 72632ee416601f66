/*
 * A single-method contract for building the form widget that displays a given field.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;

import com.quabemex.bbs.controller.api.formbuilder.fields.Field;

public interface WidgetsFactory {
    public FormBuilderWidget createWidget(Context context, Field field);
}
