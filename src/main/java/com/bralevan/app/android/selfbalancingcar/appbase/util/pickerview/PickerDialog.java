/*
 * Dialog fragment showing the platform date picker, with settings from its Builder. The Builder
 * writes straight into one PickerDialog's fields, and onCreateDialog reads them when the dialog is
 * created. Min and max limit the picker, currentMillis sets the opening date and the time of day
 * of the result, and themeColor tints both buttons once shown. Confirming passes this dialog and
 * the picked date as epoch milliseconds to the callback; cancelling just closes.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.util.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import app.picker.TimeChangeListener;
import timeformat.TimeFormat;

/**
 * Date picker dialog, set up through its Builder. It shows the platform date picker limited to
 * the min/max dates and opened at the current date; confirming reports the picked day (at the
 * current time's hour and minute) to the callback. The wheel-only settings (unit texts, text size,
 * cyclic) are kept but have no effect on the platform picker.
 */
public class PickerDialog extends DialogFragment {

    /**
     * Receives this dialog and the picked time; when null, confirming only closes the dialog.
     */
    private TimeChangeListener callback;
    private int themeColor;
    private String titleText;
    private String cancelText;
    private String confirmText;
    private String yearText;
    private String monthText;
    private String dayText;
    /**
     * Zero means no lower limit, because onCreateDialog applies only positive values.
     */
    private long minMillis;
    /**
     * Opening date and source of the result's time of day; defaults to the moment the dialog
     * object is made.
     */
    private long currentMillis = System.currentTimeMillis();
    /**
     * Zero means no upper limit, as with minMillis.
     */
    private long maxMillis;
    private TimeFormat type = TimeFormat.ALL;
    private int textSize;
    private boolean cyclic;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentMillis);
        // No date-set listener is passed, because the positive button set below replaces the
        // dialog's own and does the reporting. Calendar months are 0-based, like DatePicker's.
        final DatePickerDialog dialog = new DatePickerDialog(requireContext(), null,
                current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (minMillis > 0) {
            picker.setMinDate(minMillis);
        }
        if (maxMillis > 0) {
            picker.setMaxDate(maxMillis);
        }
        if (titleText != null) {
            dialog.setTitle(titleText);
        }
        // Missing texts fall back to the platform's OK and Cancel strings.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText != null ? confirmText : getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        DatePicker datePicker = dialog.getDatePicker();
                        Calendar picked = Calendar.getInstance();
                        // Starts from currentMillis so the hour, minute, second and millisecond
                        // carry over, then replaces only year, month and day. A current time of
                        // 14:30 with a picked day gives that day at 14:30.
                        picked.setTimeInMillis(currentMillis);
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        if (callback != null) {
                            callback.onTimeChanged(PickerDialog.this, picked.getTimeInMillis());
                        }
                    }
                });
        // With a null listener, cancel only dismisses the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText != null ? cancelText : getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
        // A colour of 0 leaves the buttons as they are. The buttons exist only once the dialog is
        // shown, so tinting waits for onShow.
        if (themeColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (positive != null) {
                        positive.setTextColor(themeColor);
                    }
                    if (negative != null) {
                        negative.setTextColor(themeColor);
                    }
                }
            });
        }
        return dialog;
    }

    public static class Builder {

        /**
         * Each builder holds a single dialog, and every setter changes it at once; build returns
         * that same instance each time it is called.
         */
        private final PickerDialog dialog = new PickerDialog();

        public Builder setCallback(TimeChangeListener callback) {
            dialog.callback = callback;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setTitleText(String text) {
            dialog.titleText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            dialog.cancelText = text;
            return this;
        }

        public Builder setConfirmText(String text) {
            dialog.confirmText = text;
            return this;
        }

        public Builder setYearText(String text) {
            dialog.yearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            dialog.monthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            dialog.dayText = text;
            return this;
        }

        public Builder setMinMillis(long millis) {
            dialog.minMillis = millis;
            return this;
        }

        public Builder setCurrentMillis(long millis) {
            dialog.currentMillis = millis;
            return this;
        }

        public Builder setMaxMillis(long millis) {
            dialog.maxMillis = millis;
            return this;
        }

        public Builder setType(TimeFormat type) {
            dialog.type = type;
            return this;
        }

        public Builder setTextSize(int size) {
            dialog.textSize = size;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public PickerDialog build() {
            return dialog;
        }
    }
}
