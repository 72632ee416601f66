/*
 * Behaves like its parent but inflates its own layout, which must supply the view ids the parent
 * looks up.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.quabemex.bbs.R;

public class PushesSelectWidget extends VariantSelectWidget {

    public PushesSelectWidget(Context context) {
        super(context);
    }

    public PushesSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getInflateResource() {
        return R.layout.fb_widget_pushes_select_layout;
    }
}
