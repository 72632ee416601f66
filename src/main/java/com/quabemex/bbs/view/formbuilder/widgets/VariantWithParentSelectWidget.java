/*
 * Works like VariantSelectWidget but opens VariantWithParentSelectFragmentDialog, passing mField
 * as it stands; choices return through the inherited select listener.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quabemex.bbs.view.dialogs.BBSFragmentDialog;
import com.quabemex.bbs.view.formbuilder.dialogs.VariantWithParentSelectFragmentDialog;

public class VariantWithParentSelectWidget extends VariantSelectWidget {

    private static final String TAG = VariantWithParentSelectWidget.class.getSimpleName();

    public VariantWithParentSelectWidget(Context context) {
        super(context);
    }

    @Override
    protected void openDialog() {
        Bundle bundleArgs = new Bundle();
        bundleArgs.putParcelable(BBSFragmentDialog.ARGS_PARCELABLE_FIELD, mField);

        VariantWithParentSelectFragmentDialog dialog = VariantWithParentSelectFragmentDialog.getInstance(bundleArgs);
        dialog.setOnVariantSelectListener(mSelectListener);
        // No weak reference is stored here, so the inherited closeDialog leaves this dialog as it
        // is.
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "variantdialog");
    }

}
