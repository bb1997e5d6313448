/*
 * Fragment that opens a date picker preset to today's date from Calendar.getInstance, with itself
 * registered as the callback for the chosen date.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private static final String TAG = "h";

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
		// is needed.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
	}
}
