/*
 * Builds a date-picking dialog that enables its confirm button only when the picked date is at
 * least MIN_AGE years before the moment the view was built. On confirm it hands the picked date to
 * a registered listener. newInstance stores an optional starting date in the arguments. getView
 * inflates the layout, wires the picker's change callback to onDateChanged, computes the cutoff,
 * and only then applies the starting date. Both buttons dismiss the dialog.
 */
package com.quabemex.bbs.view.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabemex.bbs.R;
import com.quabemex.bbs.view.inputs.ConfirmPanel;
import com.quabemex.bbs.view.inputs.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class EditDateDialog extends BBSFragmentDialog implements ConfirmPanel.ConfirmPanelListener {

	private static final String TAG = "EditDateDialog";

	public interface ResultListener {
		void onDateSelected(Date date);
	}

	public static final int MIN_AGE = 18;

	private static final String ARG_CURRENT_VALUE = "com.quabemex.bbs.dialog.date.current_date";

	private ConfirmPanel mConfirmPanel;

	private ResultListener mResultListener;

	private DatePicker mDatePicker;

	/**
	 * Cutoff in epoch milliseconds; a selected date at or before it passes. It is computed on
	 * every getView call, so it is fixed to the clock time when the view was built.
	 */
	private long mMinValidTime;

	public static EditDateDialog newInstance(Date initialDate) {
		Bundle args = new Bundle();
		if (initialDate != null) {
			args.putSerializable(ARG_CURRENT_VALUE, initialDate);
		}

		EditDateDialog fragment = new EditDateDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View getView() {
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_edit_layout, null, false);
		mConfirmPanel = (ConfirmPanel) view.findViewById(R.id.activity_confirm_panel);
		mConfirmPanel.setListener(this);

		mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
		mDatePicker.setListener(new DatePicker.Listener() {
			@Override
			public void onChange(Date newDate) {
				onDateChanged(newDate);
			}
		});

		// Latest birth date allowed for the minimum age
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Subtracting whole years keeps the month, day and time of day, so the cutoff is the same
		// calendar moment MIN_AGE years back.
		c.add(Calendar.YEAR, -MIN_AGE);

		mMinValidTime = c.getTime().getTime();

		// The starting date is applied after the listener is set and the cutoff is computed, so if
		// the picker reports this change through its listener, onDateChanged already sees a real
		// mMinValidTime.
		if (getArguments() != null) {
			Date currentDateValue = (Date) getArguments().getSerializable(ARG_CURRENT_VALUE);
			if (currentDateValue != null) {
				mDatePicker.setInitialDate(currentDateValue);
			}
		}

		return view;
	}

	private void onDateChanged(Date newDate) {
		long selectedTime = newDate.getTime();
		// A non-negative difference means the selection is not later than the cutoff, and an exact
		// match still enables confirm. Example: with a cutoff of 1000 ms, 1000 gives 0 and
		// enables, while 1001 gives -1 and disables.
		if (mMinValidTime - selectedTime >= 0) {
			mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_ENABLED);
		} else {
			mConfirmPanel.setState(ConfirmPanel.STATE_INPUT_DISABLED);
		}
	}

	@Override
	public void onConfirmClick() {
		if (mResultListener != null) {
			// Reads the picker's date at click time rather than the last value seen by
			// onDateChanged; dismiss runs even when no listener is set.
			mResultListener.onDateSelected(mDatePicker.getDate());
		}
		dismiss();
	}

	@Override
	public void onCancelClick() {
		dismiss();
	}

	public void setResultListener(ResultListener resultListener) {
		mResultListener = resultListener;
	}
}
