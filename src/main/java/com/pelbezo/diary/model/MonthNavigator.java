/*
 * Keeps a month (0 to 11) and a year that step by one. Month steps wrap and carry into the year,
 * and year steps leave the month alone. The locale is fixed when the object is built, so titles
 * stay in that language even if the default changes later.
 */
package com.pelbezo.diary.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month and year (month 0-based) that steps back and forth, and its title in the context's
 * locale.
 */
public class MonthNavigator {
    private int month;
    private int year;
    private Locale locale;

    public MonthNavigator(Context context) {
        Calendar today = Calendar.getInstance();
        month = today.get(Calendar.MONTH);
        year = today.get(Calendar.YEAR);
        // With an activity context, this is the locale BaseThemedActivity.attachBaseContext put
        // into the configuration.
        locale = context.getResources().getConfiguration().locale;
    }

    /**
     * No range check: the month is expected to be 0 to 11.
     */
    public MonthNavigator(Context context, int month, int year) {
        this.month = month;
        this.year = year;
        locale = context.getResources().getConfiguration().locale;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void prevMonth() {
        // Example: month 0, year 2026 becomes month 11, year 2025.
        if (month == 0) {
            month = 11;
            year--;
        } else {
            month--;
        }
    }

    public void nextMonth() {
        // Example: month 11, year 2026 becomes month 0, year 2027.
        if (month == 11) {
            month = 0;
            year++;
        } else {
            month++;
        }
    }

    public void prevYear() {
        year--;
    }

    public void nextYear() {
        year++;
    }

    /**
     * Month name and year, e.g. "October 2026".
     */
    public String formatMonthYear(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear resets the time fields, so only the given date is set.
        calendar.clear();
        // Calendar is lenient by default, so month 12 of 2026 formats as January 2027.
        calendar.set(year, month, 1);
        // "LLLL" is the stand-alone month name, the form a title uses in languages whose month
        // names change by grammatical case.
        return new SimpleDateFormat("LLLL yyyy", locale).format(calendar.getTime());
    }

    @Override
    public String toString() {
        // Tests compare the screen title against this.
        return formatMonthYear(month, year);
    }
}
