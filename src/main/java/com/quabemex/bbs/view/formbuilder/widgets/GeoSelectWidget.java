/*
 * A variant selector for location fields. Picking the variant keyed "other" starts a list activity
 * instead of selecting it. The chosen location comes back through onReceiveVariant and is matched
 * by key against the field's variants. A known variant is selected; an unknown one is added as a
 * user variant, and then selectDefault is called.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.quabemex.bbs.activity.GeoListSelectActivity;
import com.quabemex.bbs.controller.api.formbuilder.fields.GeoSelectField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.geo.GeoListVariant;

public class GeoSelectWidget extends VariantSelectWidget {

    private static final String TAG = "GeoSelectWidget";
    /**
     * Request code for startActivityForResult. The widget's context must be an Activity.
     */
    public static final int REQUEST_CODE = 3;
    private GeoSelectField mGeoSelectField;

    public GeoSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeoSelectWidget(Context context) {
        super(context);
    }

    @Override
    protected void populate() {
        super.populate();
        // Relies on the parent's populate having already set mSelectorField from the bound field.
        mGeoSelectField = (GeoSelectField) mSelectorField;
    }

    @Override
    public void showNameText(String text) {
        super.showNameText(text);
        mMainTextView.setHint(text);
        mMainTextView.setText("");
    }

    protected void openOtherLocationDialog() {
        Intent intent = new Intent(getContext(), GeoListSelectActivity.class);
        // Passes the field's level so the list activity knows which level of locations to offer.
        intent.putExtra(GeoListSelectActivity.EXTRA_LEVEL, mGeoSelectField.getLevel());
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
    }

    protected void onAnotherVariantSelected(GeoListVariant variant) {
        Variant selectedVariant = mGeoSelectField.getVariant(variant.getKey());

        if (selectedVariant != null) {
            onVariantSelect(selectedVariant);
        } else {
            // A key the field does not know is wrapped in a new Variant and added to the field.
            // Then selectDefault runs rather than onVariantSelect.
            selectedVariant = new Variant(variant.getKey(), variant.getName(), true, true);
            mGeoSelectField.addUserVariant(selectedVariant);
            selectDefault();
        }
    }

    public void onReceiveVariant(GeoListVariant other) {
        QuabemexLogger.getInstance().log(TAG, "Variant: " + other.toString());
        onAnotherVariantSelected(other);
    }

    @Override
    protected void onVariantSelect(Variant variant) {
        // The match ignores case, so "Other" or "OTHER" also open the activity, and that variant
        // is never passed to super.
        if (variant.getKey().equalsIgnoreCase("other")) {
            openOtherLocationDialog();
            return;
        }
        super.onVariantSelect(variant);
    }
}
