/*
 * Holds one shared factory that picks the widget for a form field, first by the field's class and
 * then by its input type. Each new widget has setField called before it is returned, so it comes
 * back already populated. Returns null when no rule matches.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;

import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.GeoSelectField;
import com.quabemex.bbs.controller.api.formbuilder.fields.RangeField;

public class DefWidgetsFactory implements WidgetsFactory {

    /**
     * Created eagerly at class load. The default constructor stays public, so subclasses such as
     * the mapped factory can still be made on their own.
     */
    private static final DefWidgetsFactory sInstance = new DefWidgetsFactory();

    public static DefWidgetsFactory getInstance() {
        return sInstance;
    }

    @Override
    public FormBuilderWidget createWidget(Context context, Field field) {
        FormBuilderWidget widget = null;
        // Class checks come before the input-type checks, so range and geo fields get their own
        // widgets whatever input type they report.
        if (field instanceof RangeField) {
            widget = new RangeSelectorWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field instanceof GeoSelectField) {
            widget = new GeoSelectWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field.getInputType() == Field.InputType.Text) {
            widget = new TextWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field.getInputType() == Field.InputType.TextArea) {
            widget = new TextAreaWidget(context);
            widget.setField(field);
            return widget;
        }
        // Password fields get the same TextWidget as plain text, so any masking must come from
        // TextWidget reading the field.
        if (field.getInputType() == Field.InputType.Password) {
            widget = new TextWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field.getInputType() == Field.InputType.SingleSelect) {
            widget = new VariantSelectWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field.getInputType() == Field.InputType.SingleSelectWithParent) {
            widget = new VariantWithParentSelectWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field.getInputType() == Field.InputType.Calendar) {
            widget = new CalendarWidget(context);
            widget.setField(field);
            return widget;
        }
        if (field.getInputType() == Field.InputType.Switcher) {
            widget = new SwitchWidget(context);
            widget.setField(field);
            return widget;
        }
        // Reached for any input type not listed above, for example MappedSingleSelect. Callers
        // must handle null.
        return null;
    }
}
