package com.lanratra.ibraceletplus.aigoband.widget.calendarcard;

import java.util.Calendar;

/**
 * Told when the calendar card turns to another month, with the date it now displays.
 */
public interface OnCellItemChange {
    void OnCellItemChange(Calendar date);
}
