/*
 * Shows an AlertDialog with a DatePicker and writes the chosen date into a TextView when the user
 * taps OK. The picker starts at maxDate when a range is given. Otherwise it starts at a date
 * parsed from a text with year, month and day markers taken from string resources, or at today.
 * The helper registers itself as the picker's date listener, so each change reformats the picked
 * date into dateText, which the OK button then copies. showDialog must run before onDateChanged,
 * because the listener reads the datePicker field that showDialog assigns.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.util.AppEnvironment;
import app.util.Logger;

/**
 * 滑动弹出Dialog框以选择日期
 * 
 */
public class DateTimePickerHelper implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Set by showDialog; onDateChanged reads it, so it is null until the first dialog is shown.
     */
    public DatePicker datePicker;

    public Context context;
    public LayoutInflater inflater;
    public String initialDate;
    /**
     * -1 from the two-argument constructor means no range; a range applies only when both minDate
     * and maxDate are positive.
     */
    public final long minDate;
    public final long maxDate;

    /**
     * Holds the most recently formatted picker date; it is written by onDateChanged and read by
     * the OK button.
     */
    public String dateText;

    public DateTimePickerHelper(Context context, String initialDate) {
        this(context, initialDate, -1, -1);
    }

    public DateTimePickerHelper(Context context, String initialDate, long minDate, long maxDate) {
        this.context = context;
        this.initialDate = initialDate;
        inflater = LayoutInflater.from(this.context);
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /**
     * The OK listener copies dateText at click time, so it shows the last date the picker
     * reported; cancelling leaves the TextView unchanged.
     */
    public AlertDialog showDialog(final TextView to) {
        View layout = (LinearLayout) inflater.inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
        initDatePicker(datePicker);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(layout);

        dialog.setPositiveButton(context.getString(R.string.app_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                to.setText(dateText);
            }
        });

        // 设置初始化时的日期
        onDateChanged(null, 0, 0, 0);
        // The picker's own listener fires only on user changes, so the manual onDateChanged call
        // above fills dateText with the starting date before the dialog appears.
        return dialog.show();
    }

    /**
     * 将String类型的转换为Calendar类型的日期，以便将该日期显示到DatePicker上
     * 
     */
    public final Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        Logger.logDebug("shp", "getCalendarByInintData = " + date);
        String preYear = cutString(date, context.getString(R.string.day), "index", "front");
        String day = cutString(date, context.getString(R.string.day), "index", "back");
        // With single-character markers Y, M and D, "12Y3M4D" gives a year of "12", the remaining
        // text "3M4D", a month of "3" and a day of "4D". The suffix check below then trims the day
        // to "4".
        String year = cutString(date, context.getString(R.string.year), "index", "front");
        date = cutString(date, context.getString(R.string.year), "index", "back");

        String month = cutString(date, context.getString(R.string.month), "index", "front");
        day = cutString(date, context.getString(R.string.month), "index", "back");

        if (AppEnvironment.hasTrailingDaySuffix(context))
        {
        	day = day.substring(0, day.length()-1);//去掉末尾的一个字符
        }
        // Calendar months start at 0, so the parsed month is reduced by 1. A missing marker leaves
        // an empty segment, and Integer.valueOf then throws NumberFormatException.
        calendar.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim()) - 1,
                Integer.valueOf(day.trim()));
        return calendar;
    }

    /**
     * Both branches pass this object as the listener to init, so every later date change goes to
     * onDateChanged.
     */
    public void initDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();

        if (minDate > 0 && maxDate > 0) {
            datePicker.setMinDate(minDate);
            datePicker.setMaxDate(maxDate);
            // In range mode the picker starts at maxDate, and initialDate is neither read nor
            // changed.
            calendar.setTimeInMillis(maxDate);
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), this);
        }
        else {
            if (initialDate != null && !"".equals(initialDate)) {
                calendar = parseDate(initialDate);
            }
            else {
                // Builds today's date in the same year-month-day marker form that parseDate reads,
                // with the month shifted back to start at 1, and stores it as initialDate.
                initialDate = calendar.get(Calendar.YEAR) + context.getString(R.string.year)
                        + (calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.month)
                        + calendar.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.day);
            }
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), this);
        }
    }

    /**
     * 截取部分字符串
     * 
     * @param source 待截取的字符串
     * @param zhiding 参照字符串
     * @param special index:从头开始查找 其他:从末尾开始查找
     * @param direction front:截取开头一部分字符串 back:截取末尾一部分字符串
     * @return 截取得到的部分字符串，未找到参照字符串时返回空串
     */
    public static String cutString(String source, String zhiding, String special, String direction) {
        int index;
        String result = "";
        String flag = zhiding;
        // Any value other than "index" (in any case) searches from the end instead.
        if (special.equalsIgnoreCase("index")) {
            index = source.indexOf(flag);
        }
        else {
            // 从最后开始查找
            index = source.lastIndexOf(flag);
        }
        if (direction.equalsIgnoreCase("front")) {
            if (index != -1) {
                result = source.substring(0, index);
            }
        }
        else {
            if (index != -1) {
                // index + 1 skips exactly one character, so only a single-character reference
                // string splits cleanly; for example, cutString("ab-cd", "-", "index", "back")
                // returns "cd".
                result = source.substring(index + 1, source.length());
            }
        }
        return result;
    }

    /**
     * Ignores its arguments and reads the picker directly, which is why showDialog and
     * onTimeChanged can call it with null and zeros.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // The output pattern comes from the year_month_day string resource, so the text format
        // follows the current locale's resources.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.year_month_day));
        dateText = sdf.format(calendar.getTime());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // A time change only reformats the date from the DatePicker; hour and minute are not part
        // of dateText.
        onDateChanged(null, 0, 0, 0);
    }
}
