package com.lanratra.ibraceletplus.aigoband.widget.calendarcard;

/**
 * Styles each day cell of the calendar card when it is drawn anew.
 */
public interface OnItemRender {
    void onRender(CheckableLayout v, CardGridItem item);
}
