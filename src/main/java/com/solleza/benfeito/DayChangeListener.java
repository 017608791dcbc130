/*
 * Single-method callback that hands a changed CalendarDay to its listener.
 */
package com.solleza.benfeito;

public interface DayChangeListener {
    void onDayUpdated(CalendarDay day);
}
