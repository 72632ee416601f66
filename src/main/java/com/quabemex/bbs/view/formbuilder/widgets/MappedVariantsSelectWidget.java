/*
 * A variant selector whose dialog can be held back. When a listener is set, a tap only asks that
 * listener, which may later call approveDialog to open the real dialog. Without a listener, a tap
 * opens the dialog directly.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class MappedVariantsSelectWidget extends VariantSelectWidget {

    private static final String TAG = "MappedVariantsSelectWidget";
    private MappedWidgetListener mWidgetListener;

    public MappedVariantsSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MappedVariantsSelectWidget(Context context) {
        super(context);
    }

    public void setMappedWidgetListener(MappedWidgetListener listener) {
        mWidgetListener = listener;
    }

    @Override
    protected void openDialog() {
        if (mWidgetListener != null) {
            mWidgetListener.onOpenDialogRequest();
        } else {
            super.openDialog();
        }
    }

    /**
     * Calls the parent's openDialog directly to skip this class's override; going through the
     * override would send the request back to the listener again.
     */
    public void approveDialog() {
        super.openDialog();
    }

    public interface MappedWidgetListener {
        public void onOpenDialogRequest();
    }
}
