/*
 * Renames PersianCalendar's Persian-date getters and setter so callers read year, month, day and
 * the short date strings without the Persian prefix; it keeps no state of its own.
 */
package com.solleza.benfeito;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

/** A Persian calendar day; the month is 0-based, as in PersianCalendar. */
public class CalendarDay extends PersianCalendar {

    public String getDateString() {
        return getPersianShortDate();
    }

    public String getDateTimeString() {
        return getPersianShortDateTime();
    }

    public int getYear() {
        return getPersianYear();
    }

    public int getMonth() {
        return getPersianMonth();
    }

    public int getDay() {
        return getPersianDay();
    }

    public void setDate(int year, int month, int day) {
        setPersianDate(year, month, day);
    }
}
