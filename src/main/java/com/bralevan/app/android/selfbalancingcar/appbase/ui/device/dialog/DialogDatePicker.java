/*
 * Shows the system date picker preset to today, with this fragment registered as the listener for
 * the chosen date.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = "DialogDatePicker";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar months are zero-based, as DatePickerDialog expects, so no adjustment is needed;
        // the fields come from the default time zone.
        final Calendar c = Calendar.getInstance();
        int yearDefault = c.get(Calendar.YEAR);
        int monthDefault = c.get(Calendar.MONTH);
        int dayDefault = c.get(Calendar.DATE);
        return new DatePickerDialog(getActivity(), this, yearDefault, monthDefault, dayDefault);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }
}
