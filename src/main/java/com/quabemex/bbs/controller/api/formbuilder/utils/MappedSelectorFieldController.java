/*
 * Links two selector fields to a mapped selector field so that the mapped field's variants follow
 * what is picked in the two selectors. A constructor resolves and type-checks the three fields,
 * then charge() stores them and decides whether they fit together. Callers check isCharged(), then
 * call update() after a selection changes. update() feeds the two selected variant keys into the
 * mapped field and reports whether a different variants list resulted. getVariants() returns the
 * last list update() recorded, and isMapped() tells whether both selectors currently have a
 * selection.
 */
package com.quabemex.bbs.controller.api.formbuilder.utils;

import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.Variant;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.List;

/**
 * Controller that enable integration between 2 >{@link SelectorField}< cascade configuration
 * and >{@link MappedSelectorField}<
 */
public class MappedSelectorFieldController {
    private static final String TAG = MappedSelectorFieldController.class.getSimpleName();
    private static final QuabemexLogger sLog = QuabemexLogger.getInstance();

    private SelectorField mTargetOne;
    private SelectorField mTargetTwo;
    private MappedSelectorField mMappedField;
    /**
     * Variants list seen by the last successful update(); it is compared by reference, not
     * content, to detect a change.
     */
    private List<Variant> mLastVariants;

    /**
     * Stays false when a constructor returns early, so update() and isMapped() then refuse to
     * work.
     */
    private boolean mCharged = false;

    /**
     * Looks up the three fields by id; any missing builder, missing field or wrong field type
     * leaves the controller uncharged without throwing.
     */
    public MappedSelectorFieldController(FormBuilder formBuilder, String targetOneId, String targetTwoId, String mappedFieldId) {
        if (formBuilder == null) {
            return;
        }

        Field targetOne = formBuilder.getField(targetOneId);
        Field targetTwo = formBuilder.getField(targetTwoId);
        Field mappedField = formBuilder.getField(mappedFieldId);

        if (targetOne == null || targetTwo == null || mappedField == null) {
            return;
        }

        // The first two must be SelectorField and the third MappedSelectorField, so the casts
        // passed to charge() below cannot fail.
        if (!SelectorField.class.isInstance(targetOne)
                || !SelectorField.class.isInstance(targetTwo)
                || !MappedSelectorField.class.isInstance(mappedField)) {
            return;
        }

        charge((SelectorField) targetOne, (SelectorField) targetTwo, (MappedSelectorField) mappedField);
    }

    public MappedSelectorFieldController(SelectorField targetOne, SelectorField targetTwo, MappedSelectorField mappedField) {
        charge(targetOne, targetTwo, mappedField);
    }

    /**
     * Charged only when all three fields are present and each target's field value matches,
     * ignoring case, the field-one or field-two value the mapped field expects. The checks run in
     * order and stop at the first false one, so nulls never reach the value comparisons.
     */
    protected void charge(SelectorField targetOne, SelectorField targetTwo, MappedSelectorField mappedField) {
        mTargetOne = targetOne;
        mTargetTwo = targetTwo;
        mMappedField = mappedField;

        mCharged = mTargetOne != null && mTargetTwo != null && mMappedField != null; // first condition fit
        // Next conditions check compatibility
        mCharged = mCharged && mTargetOne.getFieldValue().equalsIgnoreCase(mMappedField.getFieldOneValue());
        mCharged = mCharged && mTargetTwo.getFieldValue().equalsIgnoreCase(mMappedField.getFieldTwoValue());

        sLog.log(TAG, "Controller charged: " + mCharged);
    }

    /**
     *
     * @return flag if controller successfully charged and ready to integration
     */
    public boolean isCharged() {
        return mCharged;
    }

    /**
     * Method performed integration. Called for update Mapped field variants
     *
     * @return Boolean result witch represents flag - Mapped field variants was updated or not
     */
    public boolean update() {
        // Returns true only when mapping produced a variants list other than the one recorded
        // before. Either selector lacking a selection, or a null variants list after mapping,
        // returns false. The first successful call always returns true.
        if (!mCharged) {
            return false;
        }

        Variant currentFieldOneVariant = mTargetOne.getSelectedVariant();
        Variant currentFieldTwoVariant = mTargetTwo.getSelectedVariant();

        if (currentFieldOneVariant == null || currentFieldTwoVariant == null) {
            sLog.log(TAG, "Try to map don't selected fields", true);
            return false;
        }

        mMappedField.mapValues(currentFieldOneVariant.getKey(), currentFieldTwoVariant.getKey());

        if (mMappedField.getVariants() == null) {
            return false;
        }

        // Selects the first variant when mapping left nothing selected; this needs the list to
        // hold at least one entry.
        if (mMappedField.getSelectedVariant() == null) {
            mMappedField.getVariants().get(0).setSelected(true);
        }

        if (mLastVariants == null) {
            mLastVariants = mMappedField.getVariants();
            return true;
        }

        // Reference equality: a new list with the same contents still counts as changed.
        if (mLastVariants == mMappedField.getVariants()) {
            return false;
        }

        mLastVariants = mMappedField.getVariants();
        return true;
    }

    /**
     *
     * @return flag if All >{@link Field}< needed to mapping was selected
     */
    public boolean isMapped() {
        if (!mCharged) {
            return false;
        }

        Variant mappedFieldOneVariant = mTargetOne.getSelectedVariant();
        Variant mappedFieldTwoVariant = mTargetTwo.getSelectedVariant();

        return mappedFieldOneVariant != null && mappedFieldTwoVariant != null;
    }

    public List<Variant> getVariants() {
        return mLastVariants;
    }
}
