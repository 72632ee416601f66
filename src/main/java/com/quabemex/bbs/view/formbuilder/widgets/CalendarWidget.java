/*
 * Edits a date field as tappable text. populate binds the field and the two background views. It
 * parses any stored value, marks the widget invalid when the value is empty, and matches the
 * background to the field's error state. Tapping opens a date dialog, and a picked date goes
 * through setDateValue. That method stores the date in the field in yyyy-MM-dd form and shows it
 * in a long localized form. The error text overrides switch between the normal and error
 * backgrounds.
 */
package com.quabemex.bbs.view.formbuilder.widgets;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quabemex.bbs.R;
import com.quabemex.bbs.controller.api.formbuilder.fields.DateField;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;
import com.quabemex.bbs.view.dialogs.EditDateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarWidget extends FormBuilderWidget {

    private static final String TAG = "CalendarWidget";
    /**
     * Fixed to the US locale so the value stored in the field does not change with the device
     * language.
     */
    private static final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.US);

    /**
     * Uses the device locale as it was when the class loaded, with the month as a full name, so it
     * is for display only and is never parsed back.
     */
    private static final SimpleDateFormat displayableFormat = new SimpleDateFormat(
            "dd MMMM yyyy", Locale.getDefault());

    private DateField mDateField;

    protected View mErrorBackground;
    protected View mNormalBackground;

    public CalendarWidget(Context context) {
        super(context);

    }

    @Override
    protected int getInflateResource() {
        // Reuses the variant-select layout, which must contain the main text view and both
        // background views looked up in populate.
        return R.layout.fb_widget_variantselect_layout;
    }

    @Override
    public void showNameText(String text) {
        // The name becomes the hint of the empty main text, and super also fills the separate name
        // label. A stored date set afterwards in populate replaces the cleared text.
        mMainTextView.setHint(text);
        mMainTextView.setText("");
        super.showNameText(text);
    }

    @Override
    protected void populate() {
        super.populate();
        mDateField = (DateField) mField;
        mNormalBackground = findViewById(R.id.fb_widget_text_background);
        mErrorBackground = findViewById(R.id.fb_widget_text_background_error);

        mMainTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });

        // A non-empty value that fails to parse only prints a stack trace and leaves validity
        // unchanged. A null or empty value marks the widget invalid.
        if (mDateField.getValue() != null && mDateField.getValue().length() > 0) {
            try {
                setDateValue(apiFormat.parse(mDateField.getValue()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            setIsValueValid(false);
        }

        // Needed here because super.populate already toggled the error text before the background
        // views were looked up. On the first populate, that toggle hit the null guard in
        // showErrorBackground.
        showErrorBackground(mField.getIsInErrorState());
    }

    @Override
    public void showErrorText(String text) {
        super.showErrorText(text);
        showErrorBackground(true);
    }

    @Override
    public void hideErrorText() {
        super.hideErrorText();
        showErrorBackground(false);
    }

    private void showErrorBackground(boolean show) {
        // Guards calls made before populate has found the backgrounds, or made with a layout that
        // lacks them.
        if (mErrorBackground == null || mNormalBackground == null) {
            return;
        }
        mErrorBackground.setVisibility(show ? VISIBLE : GONE);
        mNormalBackground.setVisibility(!show ? VISIBLE : GONE);
    }

    protected void openDialog() {
        // The dialog starts at the field's getCurDate value. The context must be a
        // FragmentActivity, or the cast when showing fails.
        final EditDateDialog dialog = EditDateDialog.newInstance(mDateField.getCurDate());
        dialog.setResultListener(new EditDateDialog.ResultListener() {
            @Override
            public void onDateSelected(Date date) {
                setDateValue(date);
            }
        });
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "calendardialog");
    }

    /**
     * The field is updated first and then marked valid, which notifies the listener only if
     * validity actually changed. The display text is set last.
     */
    protected void setDateValue(Date date) {
        mDateField.setValue(apiFormat.format(date));
        setIsValueValid(true);
        mMainTextView.setText(displayableFormat.format(date));
    }

    protected String getApiFormattedDate(Date date) {
        return apiFormat.format(date);
    }

    /**
     * Returns null when parsing fails, after logging both the input text and the exception.
     */
    protected Date getDateFromApiFormatted(String formatted) {
        try {

            return apiFormat.parse(formatted);
        } catch (ParseException e) {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Parsing formatted date: " + formatted);
            QuabemexLogger.getInstance().log(TAG, e);
        }

        return null;
    }
}
