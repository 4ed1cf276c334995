/*
 * Receives a chosen month, numbered 1 to 12, and a year.
 */
package com.melberio;

public interface MonthYearChangeListener {
    void onMonthChanged(int month, int year);
}
