/*
 * Supplies picker bounds from a PickerConfig's min, max and current dates. A field is bounded by a
 * limit date only when DateUtils.matches pairs that limit with the higher fields passed in;
 * otherwise it gets its full natural range. A picker can thus walk from year to minute, asking for
 * each bound with the values already chosen. An empty min or max date means no limit on that side.
 */
package calendar;

import java.util.Calendar;

import date.DateUtils;
import entity.DateTime;
import picker.PickerConfig;

public class CalendarLimitsImpl implements CalendarLimits {
    public PickerConfig config;

    public DateTime max;
    public boolean maxUnlimited;

    public DateTime min;
    public boolean minUnlimited;

    /**
     * config.minDate and config.maxDate must be non-null because isEmpty is called on both; an
     * empty one makes that side unlimited.
     */
    public CalendarLimitsImpl(PickerConfig config) {
        this.config = config;
        this.min = config.minDate;
        this.max = config.maxDate;
        this.minUnlimited = this.min.isEmpty();
        this.maxUnlimited = this.max.isEmpty();
    }

    @Override
    public int getMinYear() {
        if (this.minUnlimited) {
            return 2015;
        }
        return this.min.year;
    }

    @Override
    public int getMinMonth(int year) {
        if (this.minUnlimited || !DateUtils.matches(this.min, year)) {
            return 1;
        }
        return this.min.month;
    }

    @Override
    public int getMinDay(int year, int month) {
        if (this.minUnlimited || !DateUtils.matches(this.min, year, month)) {
            return 1;
        }
        return this.min.day;
    }

    @Override
    public int getMinHour(int year, int month, int day) {
        if (this.minUnlimited || !DateUtils.matches(this.min, year, month, day)) {
            return 0;
        }
        return this.min.hour;
    }

    @Override
    public int getMinMinute(int year, int month, int day, int hour) {
        if (this.minUnlimited || !DateUtils.matches(this.min, year, month, day, hour)) {
            return 0;
        }
        // The result is one minute past the limit, so the limit minute itself cannot be picked:
        // with min 10:30 and that hour chosen, the first choice is 31.
        return this.min.minute + 1;
    }

    @Override
    public int getMaxYear() {
        if (this.maxUnlimited) {
            // An open top ends 50 years after the lowest year, e.g. 2065 when min is also open and
            // starts at 2015.
            return getMinYear() + 50;
        }
        return this.max.year;
    }

    @Override
    public int getMaxDay(int year, int month) {
        if (this.maxUnlimited || !DateUtils.matches(this.max, year, month)) {
            // no limit for this month: use the length of the month
            Calendar cal = Calendar.getInstance();
            // Year and day are set before the month so the month change cannot overflow. With
            // today the 31st and the month set to February, day 31 would carry into March; with
            // day 1 set first, February 2016 gives 29. Fields 1 and 5 are Calendar.YEAR and
            // Calendar.DAY_OF_MONTH.
            cal.set(1, year);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, month - 1);
            return cal.getActualMaximum(5);
        }
        return this.max.day;
    }

    @Override
    public int getMaxHour(int year, int month, int day) {
        if (this.maxUnlimited || !DateUtils.matches(this.max, year, month, day)) {
            return 23;
        }
        return this.max.hour;
    }

    @Override
    public int getMaxMinute(int year, int month, int day, int hour) {
        if (this.maxUnlimited || !DateUtils.matches(this.max, year, month, day, hour)) {
            return 59;
        }
        return this.max.minute;
    }

    @Override
    public int getMaxMonth(int year) {
        if (this.maxUnlimited || !DateUtils.matches(this.max, year)) {
            return 12;
        }
        return this.max.month;
    }

    @Override
    public boolean isMinYearValid(int year) {
        // Unlike the getters, these checks don't look at minUnlimited and ask DateUtils.matches
        // directly.
        return DateUtils.matches(this.min, year);
    }

    @Override
    public boolean isMinMonthValid(int year, int month) {
        return DateUtils.matches(this.min, year, month);
    }

    @Override
    public boolean isMinDayValid(int year, int month, int day) {
        return DateUtils.matches(this.min, year, month, day);
    }

    @Override
    public boolean isMinTimeValid(int year, int month, int day, int hour) {
        return DateUtils.matches(this.min, year, month, day, hour);
    }

    @Override
    public DateTime getSettings() {
        return this.config.currentDate;
    }
}
