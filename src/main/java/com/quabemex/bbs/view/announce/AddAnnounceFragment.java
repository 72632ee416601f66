/*
 * Builds the announcement-creation form. Widgets from the FormBuilder are laid into a LinearLayout
 * using a fixed field priority list, with a larger top margin for email and the password field
 * kept out of the layout, and an agreement widget is appended afterwards. A mapped selector widget
 * is coordinated through a MappedSelectorFieldController built over the iAm, lookFor and target
 * fields. Its dialog opens only when the controller reports charged and mapped; otherwise the two
 * source widgets get error text. A geo variant may arrive before the location widget exists and is
 * kept for it, and agreement and about clicks are passed to outer listeners.
 */
package com.quabemex.bbs.view.announce;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.utils.MappedSelectorFieldController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.view.formbuilder.FormPreferences;
import com.quabemex.bbs.view.formbuilder.widgets.AgreementWidget;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.GeoSelectWidget;
import com.quabemex.bbs.view.formbuilder.widgets.MappedFormWidgetsFactory;
import com.quabemex.bbs.view.formbuilder.widgets.MappedVariantsSelectWidget;
import com.quabemex.bbs.view.formbuilder.widgets.SwitchWidget;
import com.quabemex.bbs.view.formbuilder.widgets.VariantSelectWidget;
import com.quabemex.bbs.view.formbuilder.widgets.WidgetsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAnnounceFragment extends FormBuilderFragment implements AgreementWidget.AgreementListener {

    private static final String TAG = "CreateAnnounceFragment";
    /**
     * Field names in display priority, filled once by the static initializer and passed to the
     * form preferences in setFormBuilder.
     */
    private static final List<String> sWidgetsPriorities = new ArrayList<>();
    private static final QuabemexLogger sLog = QuabemexLogger.getInstance();
    private WidgetsFactory mFactory = new MappedFormWidgetsFactory();
    private MappedVariantsSelectWidget mMappedWidget;
    private MappedSelectorField mMappedField;
    private VariantSelectWidget mTargetWidgetOne;
    private VariantSelectWidget mTargetWidgetTwo;
    private LinearLayout mWidgetsContainer;

    private MappedVariantsSelectWidget.MappedWidgetListener mMappedWidgetListener = new MappedVariantsSelectWidget.MappedWidgetListener() {
        @Override
        public void onOpenDialogRequest() {
            // Without a controller the dialog is approved unchecked.
            if (mFieldController == null) {
                mMappedWidget.approveDialog();
                return;
            }

            if (mFieldController.isCharged() && mFieldController.isMapped()) {
                mMappedWidget.approveDialog();
            } else {
                // Otherwise the dialog stays closed and the source widgets are checked and marked.
                onUnavailabeVariantsMapRequest();
            }
        }
    };

    private AgreementWidget.AgreementListener mAgreementListener;
    private AboutListener mAboutListener;
    private SwitchWidget.Listener mSwitcherListener = new SwitchWidget.Listener() {
        @Override
        public void onAboutRequest() {
            if (mAboutListener != null) {
                mAboutListener.onAboutRequest();
            }
        }
    };
    private GeoSelectWidget mGeoWidget;
    /**
     * Last variant passed in, kept even after delivery so that a geo widget created later by
     * createWidgetForField receives it too.
     */
    private GeoListVariant mDeferredGeoVariant;
    private MappedSelectorFieldController mFieldController;
    /**
     * Widgets for the mapped field's two source fields, collected lazily on the first
     * unavailable-map request; while null, updateErrorState does nothing.
     */
    private List<FormBuilderWidget> mWidgetMapSubjects;

    @Override
    protected void initView() {
        mWidgetsContainer = (LinearLayout) mRootView.findViewById(R.id.form_widgets_container);
    }

    @Override
    public void clearView() {
        if (mWidgetsContainer != null) {
            mWidgetsContainer.removeAllViews();
        }
    }

    @Override
    protected void displayWidget(FormBuilderWidget widget) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int padding = (int) getResources().getDimension(R.dimen.content_normal_v_padding);
        // Uses the per-field extra margin when it is positive, as for email with the large group
        // padding set in setFormBuilder, and the normal vertical padding otherwise.
        lp.setMargins(0, getExtraMargin(widget.getField().getFieldValue()) > 0 ? getExtraMargin(widget.getField().getFieldValue()) : padding, 0, 0);

        // The password widget is created but never placed in the container.
        if (!widget.getField().getFieldValue().equals("password")) {
            mWidgetsContainer.addView(widget, getWidgetIndex(widget, mWidgetsContainer), lp);
        }

        if (SwitchWidget.class.isInstance(widget)) {
            ((SwitchWidget) widget).setAboutListener(mSwitcherListener);
        }
    }

    protected AgreementWidget createAgreementWidget() {
        final AgreementWidget agreementWidget = new AgreementWidget(getActivity());
        agreementWidget.setListener(this);
        return agreementWidget;
    }

    @Override
    public void onAgreementClick() {
        QuabemexLogger.getInstance().log(TAG, "Agreement click");

        if (mAgreementListener != null) {
            mAgreementListener.onAgreementClick();
        }
    }

    public void setAgreementListener(AgreementWidget.AgreementListener listener) {
        mAgreementListener = listener;
    }

    @Override
    protected void populateForm() {
        super.populateForm();

        // Added without an index, so it is appended after whatever the container holds once super
        // has populated the form.
        mWidgetsContainer.addView(createAgreementWidget());
    }

    @Override
    public void setFormBuilder(FormBuilder formBuilder) {
        final Map<String, Integer> fieldsWithCustomMargins = new HashMap<>();
        final int extraMargin = (int) getResources().getDimension(R.dimen.content_group_v_large_padding);

        fieldsWithCustomMargins.put("email", extraMargin);
        super.setFormBuilder(formBuilder, new FormPreferences.Builder()
                .setPriority(sWidgetsPriorities)
                .setExtraMargins(fieldsWithCustomMargins)
                .build());
    }

    @Override
    protected FormBuilderWidget createWidgetForField(Field field) {
        final FormBuilderWidget widget = super.createWidgetForField(field);
        // The location selector's widget is cast to GeoSelectWidget, and any variant that arrived
        // earlier is applied at once.
        if (field.getFieldValue().equalsIgnoreCase("location") && field instanceof SelectorField) {
            mGeoWidget = (GeoSelectWidget) widget;
            if (mDeferredGeoVariant != null) {
                mGeoWidget.onReceiveVariant(mDeferredGeoVariant);
            }
        }
        // The field type, the field class and the widget class must all match before mapping is
        // wired up.
        if (field.getInputType() == Field.InputType.MappedSingleSelect && MappedSelectorField.class.isInstance(field) && MappedVariantsSelectWidget.class.isInstance(widget)) {
            onMappedFieldArrived((MappedVariantsSelectWidget) widget, (MappedSelectorField) field);
        }
        return widget;
    }

    private void updateMappedField() {

        // Does nothing until the mapped widget and a charged controller exist; the widget is
        // refreshed only when update returns true.
        if (mMappedWidget == null || mFieldController == null || !mFieldController.isCharged()) {
            return;
        }

        if (mFieldController.update()) {
            mMappedWidget.onFieldUpdated();
        }
    }

    private void onMappedFieldArrived(MappedVariantsSelectWidget mappedWidget, MappedSelectorField mappedField) {
        mMappedWidget = mappedWidget;
        mMappedField = mappedField;

        // The controller is built over the current form builder with the field names iAm, lookFor
        // and target.
        mFieldController = new MappedSelectorFieldController(mFormBuilder, "iAm", "lookFor", "target");

        // If it is not charged the mapping is dropped: the listener is never set on the widget and
        // updateMappedField returns early.
        if (!mFieldController.isCharged()) {
            mMappedField = null;
            mFieldController = null;
            return;
        }

        mMappedWidget.setMappedWidgetListener(mMappedWidgetListener);

        updateMappedField();
    }

    private void onUnavailabeVariantsMapRequest() {
        sLog.log(TAG, "Map doesn't available", true);

        // Source widgets are looked up once and reused on later requests.
        if (mWidgetMapSubjects == null) {
            collectSubjectWidgets();
        }

        updateErrorState();
    }

    private void updateErrorState() {
        // After collection this runs on every value change, clearing errors on valid source
        // widgets and showing field-specific text on invalid ones.
        if (mWidgetMapSubjects == null || mWidgetMapSubjects.size() < 1) {
            return;
        }

        for (FormBuilderWidget widget : mWidgetMapSubjects) {

            if (widget.getIsValueValid()) {
                widget.hideErrorText();
            } else {
                higlightWidgetError(widget);
            }
        }
    }

    private void higlightWidgetError(FormBuilderWidget widget) {
        if (widget.getField() == null) {
            return;
        }

        // iAm and lookFor get their own messages; any other field name gets the default one.
        final String fieldValue = widget.getField().getFieldValue();

        if (fieldValue.equalsIgnoreCase("iAm")) {
            widget.showErrorText(getResources().getString(R.string.widget_iam_map_error));

        } else if (fieldValue.equalsIgnoreCase("lookFor")) {
            widget.showErrorText(getResources().getString(R.string.widget_lookfor_map_error));
        } else {
            widget.showErrorText(getResources().getString(R.string.widget_default_map_error));
        }
    }

    /**
     * Only reached once a controller exists, which implies mMappedField was set; source fields
     * without a widget are skipped, so the list may hold zero, one or two widgets.
     */
    private void collectSubjectWidgets() {
        mWidgetMapSubjects = new ArrayList<>();

        final FormBuilderWidget widgetOne = getWidgetForField(mMappedField.getFieldOneValue());
        final FormBuilderWidget widgetTwo = getWidgetForField(mMappedField.getFieldTwoValue());

        if (widgetOne != null) {
            mWidgetMapSubjects.add(widgetOne);
        }
        if (widgetTwo != null) {
            mWidgetMapSubjects.add(widgetTwo);
        }
    }

    @Override
    protected void updateFormValues(FormBuilderWidget widget) {
        // Each value change first refreshes the mapped options, then re-checks the source widgets'
        // error state.
        super.updateFormValues(widget);

        updateMappedField();
        updateErrorState();
    }

    @Override
    protected int getResourceId() {
        return R.layout.announce_create_fragment_layout;
    }

    @Override
    protected WidgetsFactory getWidgetsFactory() {
        return mFactory;
    }

    public void setAboutListener(AboutListener listener) {
        mAboutListener = listener;
    }

    public void passSelectedVariantToGeoWidget(GeoListVariant variant) {
        if (mGeoWidget != null) {
            mGeoWidget.onReceiveVariant(variant);
            QuabemexLogger.getInstance().log(TAG, "Geo widget is ready");
        } else {
            QuabemexLogger.getInstance().log(TAG, "Geo widget is null. Saving variant instance to set later");
        }

        mDeferredGeoVariant = variant;
    }

    public interface AboutListener {
        void onAboutRequest();
    }

    static {
        // These names are passed as the priority list; password, though listed, is filtered out in
        // displayWidget.
        sWidgetsPriorities.add("text");
        sWidgetsPriorities.add("make_vip");
        sWidgetsPriorities.add("email");
        sWidgetsPriorities.add("iAm");
        sWidgetsPriorities.add("lookFor");
        sWidgetsPriorities.add("target");
        sWidgetsPriorities.add("birthday");
        sWidgetsPriorities.add("location");
        sWidgetsPriorities.add("password");
    }
}
