/*
 * Adds one case to the default factory: MappedSingleSelect fields get a
 * MappedVariantsSelectWidget. Every other field falls through to the default mapping, including
 * its null for unknown types.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;

import com.quabemex.bbs.controller.api.formbuilder.fields.Field;

public class MappedFormWidgetsFactory extends DefWidgetsFactory {

    @Override
    public FormBuilderWidget createWidget(Context context, Field field) {
        FormBuilderWidget widget = null;

        if (field.getInputType() == Field.InputType.MappedSingleSelect) {
            widget = new MappedVariantsSelectWidget(context);
            widget.setField(field);
            return widget;
        }

        return super.createWidget(context, field);
    }
}
