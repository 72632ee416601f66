/*
 * A NumberPicker whose context is wrapped in the RangeNumberPicker style, so its appearance comes
 * from that style rather than from the caller's theme.
 */
package com.quabemex.bbs.view.inputs;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.quabemex.bbs.R;

public class ThemedNumberPicker extends NumberPicker {

    public ThemedNumberPicker(Context context) {
        this(context, null);
    }

    public ThemedNumberPicker(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.RangeNumberPicker), attrs);
    }
}
