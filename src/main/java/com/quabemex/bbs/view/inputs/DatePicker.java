/*
 * A day/month/year wheel picker that limits the years to an age range and reports each change as a
 * Date. One shared Calendar serves as scratch space for every calculation and is cleared before
 * each use. Wheels are set up in the order month, year, day, because the day range depends on the
 * year and month already shown. A year or month change recomputes the day range, and every change
 * builds the date from the three wheels and passes it to the listener.
 */
package com.quabemex.bbs.view.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quabemex.bbs.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * The date picker.
 */
public class DatePicker extends LinearLayout {
    // date limits
    public static final int MAX_AGE = 80;
    /**
     * Default youngest age; the dpMinAge attribute overrides it in mVisibleMinYear.
     */
    public static final int MIN_AGE = 18;

    // calendar
    private final Calendar mCalendar = Calendar.getInstance ();

    // picker views
    private NumberPicker mDayNumberPicker;
    private NumberPicker mMonthNumberPicker;
    private NumberPicker mYearNumberPicker;

    // listener
    private Listener mListener;

    // model
    private Calendar mInitialDate = null;

    // == config
    private int mVisibleMinYear = MIN_AGE; // visible min year = 18

    /**
     * Without attributes, obtainStyledAttributes falls back to defaults, so MIN_AGE is used.
     */
    public DatePicker (Context context) {
        super (context);

        initView (context, null);
    }

    public DatePicker (Context context, AttributeSet attributeSet) {
        super (context, attributeSet);

        initView (context, attributeSet);
    }

    private void initView (Context context, AttributeSet attributeSet) {
        setOrientation (HORIZONTAL);

        // read attributes
        final TypedArray a = context.getTheme ().obtainStyledAttributes (attributeSet, R.styleable.DatePicker, 0, 0);

        try {
            mVisibleMinYear = a.getInt (R.styleable.DatePicker_dpMinAge, MIN_AGE);
        } finally {
            a.recycle ();
        }

        // inflate view
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from (context).inflate (R.layout.date_picker_layout, this, true);

        // init views
        mDayNumberPicker = (NumberPicker) viewGroup.findViewById (R.id.date_dialog_day);
        mMonthNumberPicker = (NumberPicker) viewGroup.findViewById (R.id.date_dialog_month);
        mYearNumberPicker = (NumberPicker) viewGroup.findViewById (R.id.date_dialog_year);

        // remove focus when the view is pressed
        mDayNumberPicker.setDescendantFocusability (NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthNumberPicker.setDescendantFocusability (NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearNumberPicker.setDescendantFocusability (NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // change listeners
        mDayNumberPicker.setOnValueChangedListener (mPickerValueChanged);
        mMonthNumberPicker.setOnValueChangedListener (mPickerValueChanged);
        mYearNumberPicker.setOnValueChangedListener (mPickerValueChanged);

        // init the date
        initMonthPicker ();
        initYearPicker ();
        // Last, because updateDayPicker reads the year and month wheels set just before.
        initDayPicker ();
    }

    // == events calls
    private void onPickerUpdated (NumberPicker validNumberPicker) {
        // A day change cannot change the month length, so only year and month changes rebuild the
        // day range.
        if (!validNumberPicker.equals (mDayNumberPicker)) {
            // update days picker
            updateDayPicker ();
        }

        // all updates done
        onDateChange ();
    }

    /**
     * clear zeroes the time fields, so the reported date falls at midnight of the chosen day.
     */
    private void onDateChange () {
        mCalendar.clear ();
        mCalendar.set (mYearNumberPicker.getValue (), mMonthNumberPicker.getValue (), mDayNumberPicker.getValue ());

        final Date cDate = new Date (mCalendar.getTime ().getTime ());

        if (mListener != null) {
            mListener.onChange (cDate);
        }
    }

    // == data
    private void updateDayPicker () {
        // update days
        mCalendar.clear ();
        // Day 1 always exists, so the month and year given here yield that month's true length in
        // getActualMaximum.
        mCalendar.set (mYearNumberPicker.getValue (), mMonthNumberPicker.getValue (), 1);

        mDayNumberPicker.setMinValue (1);
        // NumberPicker lowers a value above the new maximum, so day 31 becomes 30 when a 30-day
        // month is picked.
        mDayNumberPicker.setMaxValue (mCalendar.getActualMaximum (Calendar.DAY_OF_MONTH));
        mDayNumberPicker.setWrapSelectorWheel (false);
    }

    private void initDayPicker () {
        // update days
        updateDayPicker ();

        if (mInitialDate != null) {
            mDayNumberPicker.setValue (mInitialDate.get (Calendar.DAY_OF_MONTH));
        }

        mDayNumberPicker.setWrapSelectorWheel (false);
    }

    /**
     * For a current year Y and a minimum age of 18, maxYear is Y-18 and the minimum is Y-18-80+18
     * = Y-80, so the wheel spans the ages 18 to 80. Without an initial date, it starts at Y-19.
     */
    private void initYearPicker () {
        mCalendar.clear ();
        mCalendar.setTime (new Date ()); // set current date and time
        mCalendar.add (Calendar.YEAR, mVisibleMinYear * -1);

        final int maxYear = mCalendar.get (Calendar.YEAR);
        mYearNumberPicker.setMaxValue (maxYear);
        mYearNumberPicker.setMinValue (maxYear - MAX_AGE + mVisibleMinYear);

        // An initial year outside the range is clamped by NumberPicker to the nearer end.
        if (mInitialDate != null) {
            mYearNumberPicker.setValue (mInitialDate.get (Calendar.YEAR));
        } else {
            // by default
            mYearNumberPicker.setValue (mYearNumberPicker.getMaxValue () - 1);
        }

        mYearNumberPicker.setWrapSelectorWheel (false);
    }

    private void initMonthPicker () {
        final String [] titles = DateFormatSymbols.getInstance ().getMonths ();

        mMonthNumberPicker.setMinValue (0);
        // The symbols may hold a thirteenth, blank month, so the wheel ends at December.
        mMonthNumberPicker.setMaxValue (Calendar.DECEMBER);

        // Value 0 shows the first month name, which matches Calendar's zero-based MONTH used by
        // set and get.
        mMonthNumberPicker.setDisplayedValues (titles);

        if (mInitialDate != null) {
            mMonthNumberPicker.setValue (mInitialDate.get (Calendar.MONTH));
        }

        mMonthNumberPicker.setWrapSelectorWheel (false);
    }

    // == listeners
    private NumberPicker.OnValueChangeListener mPickerValueChanged = new NumberPicker.OnValueChangeListener () {
        @Override
        public void onValueChange (NumberPicker picker, int oldVal, int newVal) {
            onPickerUpdated (picker);
        }
    };

    /**
     * Public methods.
     */
    public void setInitialDate (Date initialDate) {
        // Null only forgets the stored date. The wheels keep showing their current values.
        if (initialDate == null) {
            mInitialDate = null;
        } else {
            mInitialDate = Calendar.getInstance ();
            mInitialDate.setTime (initialDate);

            // update pickers to display configured date
            initMonthPicker ();
            initYearPicker ();
            initDayPicker ();
        }
    }

    /**
     * Uses the same zero-based month and midnight time as the dates sent to the listener.
     */
    public Date getDate () {
        mCalendar.clear ();
        mCalendar.set (mYearNumberPicker.getValue (), mMonthNumberPicker.getValue (), mDayNumberPicker.getValue ());

        return mCalendar.getTime ();
    }

    public interface Listener {
        void onChange (Date date);
    }

    // ==== setters ====
    public void setListener (Listener listener) {
        this.mListener = listener;
    }
}
