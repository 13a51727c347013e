package com.lanratra.ibraceletplus.aigoband.widget.calendarcard;

import android.content.Context;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A day cell of the calendar card; checked while it is the chosen day.
 */
public class CheckableLayout extends LinearLayout implements Checkable {

    private boolean checked;

    public CheckableLayout(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
