package com.lanratra.ibraceletplus.aigoband.widget.calendarcard;

import android.view.View;

/**
 * Told when a day cell of the calendar card is tapped.
 */
public interface OnCellItemClick {
    void onCellClick(View v, CardGridItem item);
}
