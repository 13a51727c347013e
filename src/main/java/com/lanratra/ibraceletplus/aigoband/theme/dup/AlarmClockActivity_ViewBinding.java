/*
 * Binds the list view of AlarmClockActivity from its window's decor view and releases it again on
 * unbind.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class AlarmClockActivity_ViewBinding implements Unbinder {
    private AlarmClockActivity target;

    public AlarmClockActivity_ViewBinding(AlarmClockActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AlarmClockActivity_ViewBinding(AlarmClockActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if lvAlarmDaily is missing or is not a ListView.
        target.lvAlarmDaily = Utils.findRequiredViewAsType(source, R.id.lvAlarmDaily, "field 'lvAlarmDaily'", ListView.class);
    }

    @Override
    public void unbind() {
        AlarmClockActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvAlarmDaily = null;
    }
}
