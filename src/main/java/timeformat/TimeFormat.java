/*
 * Names the date and time layouts callers choose from, from full date down to year only.
 */
package timeformat;

public enum TimeFormat {
    //date
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH,
    YEAR
}
