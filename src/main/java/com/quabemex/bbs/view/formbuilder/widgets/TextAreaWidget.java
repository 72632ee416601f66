/*
 * A text widget with no behaviour of its own; layout, validation and input type all come from
 * TextWidget.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;

public class TextAreaWidget extends TextWidget {
    private static final String TAG = TextAreaWidget.class.getSimpleName();

    public TextAreaWidget(Context context) {
        super(context);
    }
}
