/*
 * A search form built from a FormBuilder, with widgets ordered by a fixed field priority and three
 * special cases added on top of the base fragment's widget creation. The location selector widget
 * is kept so a geo variant chosen elsewhere can be handed to it. A variant that arrives before
 * that widget exists is stored and applied when the widget is created. The quantity selector is
 * replaced with a pushes widget. A mapped single-select field is linked to the iAm, lookFor and
 * target fields through a controller, which is re-run after each form value update so the mapped
 * widget can refresh.
 */
package com.quabemex.bbs.view.searchform;

import android.widget.LinearLayout;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.Field;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.api.formbuilder.utils.MappedSelectorFieldController;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.view.announce.FormBuilderFragment;
import com.quabemex.bbs.view.formbuilder.FormPreferences;
import com.quabemex.bbs.view.formbuilder.widgets.FormBuilderWidget;
import com.quabemex.bbs.view.formbuilder.widgets.GeoSelectWidget;
import com.quabemex.bbs.view.formbuilder.widgets.MappedFormWidgetsFactory;
import com.quabemex.bbs.view.formbuilder.widgets.MappedVariantsSelectWidget;
import com.quabemex.bbs.view.formbuilder.widgets.PushesSelectWidget;
import com.quabemex.bbs.view.formbuilder.widgets.WidgetsFactory;

import java.util.ArrayList;
import java.util.List;

public class SimpleSearchFormFragment extends FormBuilderFragment {
	private static final String TAG = "SimpleSearchFormFragment";

	/**
	 * Field names in display order, filled once in the static block and passed to FormPreferences
	 * in setFormBuilder.
	 */
	private static final List<String> sWidgetsPriorities = new ArrayList<>();

	private LinearLayout mWidgetsContainer;

	private MappedSelectorField mMappedField;
	private MappedVariantsSelectWidget mMappedWidget;
	private MappedSelectorFieldController mFieldController;

	private GeoSelectWidget mGeoWidget;
	private GeoListVariant mDeferredGeoVariant;

	private WidgetsFactory mFactory = new MappedFormWidgetsFactory();

	static {
		sWidgetsPriorities.add("iAm");
		sWidgetsPriorities.add("lookFor");
		sWidgetsPriorities.add("target");
		sWidgetsPriorities.add("age");
		sWidgetsPriorities.add("location");
		sWidgetsPriorities.add("quantity");
	}

	@Override
	protected void initView() {
		mWidgetsContainer = (LinearLayout) mRootView.findViewById(R.id.form_widgets_container);
	}

	@Override
	public void clearView() {
		// Guards against calls made before initView has found the container.
		if (mWidgetsContainer != null) {
			mWidgetsContainer.removeAllViews();
		}
	}

	@Override
	public void setFormBuilder(FormBuilder formBuilder) {
		super.setFormBuilder(formBuilder, new FormPreferences.Builder()
				.setPriority(sWidgetsPriorities)
				.build());
	}

	public void passSelectedVariantToGeoWidget(GeoListVariant selectedVariant) {
		if (mGeoWidget != null) {
			mGeoWidget.onReceiveVariant(selectedVariant);
			QuabemexLogger.getInstance().log(TAG, "Geo widget is ready");
		} else {
			QuabemexLogger.getInstance().log(TAG, "Geo widget is null. Saving variant instance to set later");
		}
		// Stored in both branches, so a location widget created later, for example when the form
		// is rebuilt, also receives the last chosen variant.
		mDeferredGeoVariant = selectedVariant;
	}

	@Override
	protected void displayWidget(FormBuilderWidget fieldWidget) {
		int padding = (int) getResources().getDimension(R.dimen.content_normal_v_padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A positive extra margin for the field replaces the default top padding; zero or less
		// falls back to content_normal_v_padding.
		params.setMargins(0, getExtraMargin(fieldWidget.getField().getFieldValue()) > 0 ? getExtraMargin(fieldWidget.getField().getFieldValue()) : padding, 0, 0);
		// getWidgetIndex chooses the insertion position, so widgets are not simply appended in
		// arrival order.
		mWidgetsContainer.addView(fieldWidget, getWidgetIndex(fieldWidget, mWidgetsContainer), params);
	}

	@Override
	protected FormBuilderWidget createWidgetForField(Field field) {
		FormBuilderWidget widget = super.createWidgetForField(field);
		if (field.getFieldValue().equalsIgnoreCase("location") && field instanceof SelectorField) {
			// The cast relies on the base widget creation returning a GeoSelectWidget for a
			// location selector.
			mGeoWidget = (GeoSelectWidget) widget;
			if (mDeferredGeoVariant != null) {
				mGeoWidget.onReceiveVariant(mDeferredGeoVariant);
			}
		}
		if (field.getFieldValue().equalsIgnoreCase("quantity") && field instanceof SelectorField) {
			// The widget built by the factory is discarded, and the early return means the
			// mapped-field check below never runs for quantity.
			widget = new PushesSelectWidget(getActivity());
			widget.setField(field);
			return widget;
		}
		if (field.getInputType() == Field.InputType.MappedSingleSelect
				&& field instanceof MappedSelectorField
				&& widget instanceof MappedVariantsSelectWidget) {
			onMappedFieldArrived((MappedVariantsSelectWidget) widget, (MappedSelectorField) field);
		}
		return widget;
	}

	@Override
	protected WidgetsFactory getWidgetsFactory() {
		return mFactory;
	}

	@Override
	protected void updateFormValues(FormBuilderWidget widget) {
		super.updateFormValues(widget);
		updateMappedField();
	}

	private void updateMappedField() {
		// Runs only after a mapped widget was registered and its controller is charged; update
		// returning true means the mapped field changed and the widget has to refresh.
		if (mMappedWidget != null && mFieldController != null && mFieldController.isCharged()) {
			if (mFieldController.update()) {
				mMappedWidget.onFieldUpdated();
			}
		}
	}

	private void onMappedFieldArrived(MappedVariantsSelectWidget widget, MappedSelectorField field) {
		mMappedWidget = widget;
		mMappedField = field;
		// The controller works from mFormBuilder and the three named fields. If it is not charged,
		// the field and controller are dropped, leaving mMappedWidget set but updateMappedField
		// doing nothing.
		mFieldController = new MappedSelectorFieldController(mFormBuilder, "iAm", "lookFor", "target");
		if (!mFieldController.isCharged()) {
			mMappedField = null;
			mFieldController = null;
			return;
		}
		updateMappedField();
	}

	@Override
	protected int getResourceId() {
		return R.layout.search_form_fragment_layout;
	}
}
