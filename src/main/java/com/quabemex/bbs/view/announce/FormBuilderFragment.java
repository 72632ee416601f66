/*
 * Turns the blocks and fields of a FormBuilder into widgets, lets subclasses place them in their
 * own layout, and reports value and validity changes to one listener. populateForm walks every
 * block and field, asks the widgets factory for a widget per field, hands it to displayWidget,
 * attaches a validator chosen by field value, then registers the shared update listener and keeps
 * the widget in mWidgetsList. Each widget change comes back through mWidgetUpdateListener, which
 * forwards value changes and recomputes the form's overall validity, calling the listener only
 * when that validity flips. Detaching drops the form builder and the widget list, so a later
 * setFormBuilder is needed before anything is built again.
 */
package com.quabemex.bbs.view.announce;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.controller.api.formbuilder.Block;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.view.formbuilder.FormPreferences;
import com.quabemex.bbs.view.formbuilder.widgets.DefWidgetsFactory;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.WidgetsFactory;
import com.quabemex.bbs.view.formbuilder.widgets.validation.EmailValidator;
import com.quabemex.bbs.view.formbuilder.widgets.validation.MessageValidator;
import com.quabemex.bbs.view.formbuilder.widgets.validation.PasswordValidator;
import com.quabemex.bbs.view.utils.ViewBackwardExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for fragments that build form widgets from a FormBuilder. The form is built only once the
 * fragment is added, its view is created and a form builder is set, so tryToPopulate runs from
 * onAttach, onCreateView and setFormBuilder, whichever comes last.
 */
public abstract class FormBuilderFragment extends Fragment {

    private static final String TAG = "AnnounceActionFieldFragment";

    protected ViewGroup mRootView;
    protected FormBuilder mFormBuilder;
    /**
     * Default factory; subclasses can supply another by overriding getWidgetsFactory, which is the
     * method createWidgetForField reads.
     */
    protected DefWidgetsFactory mDefWidgetsFactory = DefWidgetsFactory.getInstance();

    /**
     * Widgets of the current form in creation order; null before the first build and after detach
     * or a builder change, which the public lookup methods check for.
     */
    protected List<FormBuilderWidget> mWidgetsList;
    /**
     * Starts true, so a freshly built form whose widgets are all valid fires no validity callback;
     * only a change from this cached value reaches the listener.
     */
    protected boolean mFormIsValid = true;

    private boolean focusRequested = false;
    /**
     * Set together with mFormBuilder and read by populateForm for focus priority and by
     * getExtraMargin and getWidgetIndex, so those helpers need a builder to have been set first.
     */
    protected FormPreferences mFormPreferences;

    private OnFormUpdatedListener mListener;

    public abstract void clearView();

    protected abstract void initView();

    protected abstract void displayWidget(FormBuilderWidget widget);

    protected abstract int getResourceId();

    /**
     * Shared by every collected widget; a validity change triggers a recount over all widgets
     * instead of using the flag the widget passes.
     */
    protected FormBuilderWidget.OnInputValueUpdatedListener mWidgetUpdateListener
            = new FormBuilderWidget.OnInputValueUpdatedListener() {
        @Override
        public void onValueChanged(FormBuilderWidget widget) {
            updateFormValues(widget);
        }

        @Override
        public void onValueValidStateChanged(FormBuilderWidget widget, boolean isValuevalid) {
            updateFormValidation();
        }
    };



//    ================= LIFE CYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to
        // container itself.
        mRootView = (ViewGroup) inflater.inflate(getResourceId(), container, false);
        // initView runs before tryToPopulate so subclasses have found their containers before
        // displayWidget is called.
        initView();
        // Builds a form that was set before the view existed, or rebuilds it in a new view.
        tryToPopulate();
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Handles the case where setFormBuilder was called before the fragment was attached, once
        // its view exists; a view not yet created builds the form in onCreateView.
        tryToPopulate();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no builder, tryToPopulate stops building until setFormBuilder supplies a new one.
        mFormBuilder = null;
        clearWidgetsCollection();
    }

    protected void clearWidgetsCollection() {
        if (mWidgetsList == null) {
            return;
        }

        mWidgetsList.clear();
        mWidgetsList = null;
    }

    public void setFormBuilder(FormBuilder formBuilder) {
        setFormBuilder(formBuilder, new FormPreferences.Builder().build());
    }

    public void setFormBuilder(FormBuilder formBuilder, FormPreferences formPreferences) {
        // A builder set earlier means widgets may already be shown; clear removes them so the new
        // form is not appended to the old one.
        if (mFormBuilder != null) {
            clear();
        }

        mFormBuilder = formBuilder;
        mFormPreferences = formPreferences;

        tryToPopulate();
    }

    private void clear() {
        mWidgetsList = null;
        clearView();
    }

    protected void tryToPopulate() {
        // Builds only when all conditions hold. Otherwise it waits for onAttach, onCreateView or
        // setFormBuilder.
        if (!isAdded() || mRootView == null || mFormBuilder == null) {
            return;
        }

        populateForm();
    }

    protected void populateForm() {
        // Resets the list first so a rebuild, for example when onCreateView runs again for a new
        // view, does not collect widgets twice.
        clearWidgetsCollection();
        mWidgetsList = new ArrayList<>();

        for (Block block : mFormBuilder.getBlocks()) {
            populateBlock(block);
        }

        // Runs after every field is collected so the first validity covers the whole form; an
        // empty form counts as valid and fires nothing while mFormIsValid is still true.
        updateFormValidation();
        mFormPreferences.applyFocusPriority(mWidgetsList);
    }

    protected void populateBlock(Block block) {
        for (Field field : block.getFields()) {
            populateField(field);
        }
    }

    protected void populateField(Field field) {
        FormBuilderWidget widget = createWidgetForField(field);

        // A null widget, from a missing factory, a missing activity or a null from the factory,
        // skips the field: it is neither shown nor counted in validation.
        if (widget == null) {
            return;
        }

        // The widget is shown, then given its validator, then registered, so the shared listener
        // is attached only once the validator is in place.
        displayWidget(widget);
        fillWidget(field, widget);
        collectWidget(widget);
    }

    protected FormBuilderWidget createWidgetForField(Field field) {
        WidgetsFactory widgetsFactory = getWidgetsFactory();

        if (widgetsFactory == null) {
            return null;
        }

        // The factory needs an Android context; before attach getActivity is null and no widget is
        // made.
        if (getActivity() == null) {
            return null;
        }

        return widgetsFactory.createWidget(getActivity(), field);
    }

    protected WidgetsFactory getWidgetsFactory() {
        return mDefWidgetsFactory;
    }

    public FormBuilderWidget getWidgetForField(String fieldValue) {
        if (mWidgetsList == null || mWidgetsList.size() < 1) return null;

        // Matches the field value ignoring case and returns the first match in build order, so
        // with fields "Email" and "email" only the earlier widget is found; widgets without a
        // field are skipped.
        for (FormBuilderWidget widget : mWidgetsList) {
            if (widget.getField() != null &&
                    widget.getField().getFieldValue().equalsIgnoreCase(fieldValue)) {
                return widget;
            }
        }

        return null;
    }

    protected void collectWidget(FormBuilderWidget widget) {
        widget.setOnValueChangedListener(mWidgetUpdateListener);
        mWidgetsList.add(widget);
    }

    protected void fillWidget(Field field, FormBuilderWidget widget) {

        // The validator is chosen by field value ignoring case: "email", "text" and "password"
        // each get their own, and any other value keeps whatever validator the widget already has;
        // subclasses override this and call super for extra setup.
        if(field.getFieldValue().equalsIgnoreCase("email") && (widget != null) ){
            widget.setValidator(new EmailValidator());
        }
        if(field.getFieldValue().equalsIgnoreCase("text") &&  (widget != null) ){
            widget.setValidator(new MessageValidator());
        }
        if(field.getFieldValue().equalsIgnoreCase("password") &&  (widget != null) ){
            widget.setValidator(new PasswordValidator());
        }


    }

    protected int getExtraMargin(String widgetType) {
        return mFormPreferences.getExtraMargin(widgetType);
    }

    protected int getWidgetIndex(FormBuilderWidget widget, ViewGroup container) {
        return mFormPreferences.getWidgetIndex(widget, container);
    }

    protected void updateFormValues(FormBuilderWidget updated) {
        if(mListener == null) return;

        mListener.onFormValuesChanged(this, updated.getField());
    }

    protected void updateFormValidation() {
        // Recomputed from all widgets: with widget A invalid and B valid, a change on B leaves the
        // state false and no callback fires.
        boolean validationState = getWidgetsValidationState();
        if (validationState != mFormIsValid) {
            onValidationChanged(validationState);
        }
    }

    protected boolean getWidgetsValidationState() {
        // Returns false at the first invalid widget and true when the list is empty.
        for (FormBuilderWidget widget : mWidgetsList) {
            if (!widget.getIsValueValid()) return false;
        }

        return true;
    }

    protected void onValidationChanged(boolean newValidationState) {
        // Cached before notifying, so getIsFormValid already returns the new value inside the
        // listener callback.
        mFormIsValid = newValidationState;

        if (mListener != null) {
            mListener.onFormValidStateChanged(this, mFormIsValid);
        }
    }

    public void setVisibility(int visibility) {
        if (mRootView != null) {
            mRootView.setVisibility(visibility);
        }
    }

    public void setEnabled(boolean enabled) {
        ViewBackwardExecutor.getsInstance().setIterativEnabled(mRootView, enabled);
    }

    public void setListener(OnFormUpdatedListener listener) {
        mListener = listener;
    }

    public void onFormUpdated() {
        // Asks every widget to refresh from its field; does nothing before the form is built.
        if (mWidgetsList == null || mWidgetsList.size() < 1) return;

        for (FormBuilderWidget widget : mWidgetsList) {
            widget.onFieldUpdated();
        }
    }

    public void clearFocus() {
        if (mWidgetsList == null) return;

        for (FormBuilderWidget widget : mWidgetsList) {
            widget.clearFocus();
        }
    }

    public boolean getIsFormValid() {
        return mFormIsValid;
    }

    public interface OnFormUpdatedListener {
        void onFormValuesChanged(FormBuilderFragment updated, Field field);
        void onFormValidStateChanged(FormBuilderFragment updated, boolean isFormValid);
    }
}
