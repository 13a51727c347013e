/*
 * Pairs a day's Calendar with its day of month, read once at construction, so later changes to
 * that Calendar don't change getDayOfMonth.
 */
package com.lanratra.ibraceletplus.aigoband.widget.calendarcard;

import java.util.Calendar;

/**
 * One day cell of the calendar card.
 */
public class CardGridItem {

    private Integer dayOfMonth;
    private Calendar date;

    public CardGridItem(Calendar date) {
        this.date = date;
        this.dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public Calendar getDate() {
        return date;
    }
}
