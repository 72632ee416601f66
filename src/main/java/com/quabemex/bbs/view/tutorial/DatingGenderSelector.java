/*
 * A DatingSelector that differs only in the layout it inflates; selection, tinting and listener
 * handling all come from the parent class.
 */
package com.quabemex.bbs.view.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.quabemex.bbs.R;

public class DatingGenderSelector extends DatingSelector {
    public DatingGenderSelector(Context context) {
        super(context);
    }

    public DatingGenderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getResId() {
        return R.layout.dating_selector_gender_layout;
    }
}
