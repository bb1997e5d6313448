/*
 * Defines the bounds of a date-time picker: a min and max for each field from year down to minute,
 * each given the higher fields already chosen. It also offers checks of whether a date lies on the
 * lower limit, and access to the current date setting.
 */
package calendar;

import entity.DateTime;

public interface CalendarLimits {
    int getMinYear();
    int getMinMonth(int year);
    int getMinDay(int year, int month);
    int getMinHour(int year, int month, int day);
    int getMinMinute(int year, int month, int day, int hour);
    int getMaxYear();
    int getMaxMonth(int year);
    int getMaxDay(int year, int month);
    int getMaxHour(int year, int month, int day);
    int getMaxMinute(int year, int month, int day, int hour);
    DateTime getSettings();
    boolean isMinYearValid(int year);
    boolean isMinMonthValid(int year, int month);
    boolean isMinDayValid(int year, int month, int day);
    boolean isMinTimeValid(int year, int month, int day, int hour);
}
