/*
 * Connects RunHistoryActivity's view fields to views in a layout and later disconnects them. The
 * one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches any given view. Each view found is checked against its expected type and assigned to
 * the matching field. unbind clears the fields and the stored target.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class RunHistoryActivity_ViewBinding implements Unbinder {
    private RunHistoryActivity target;

    public RunHistoryActivity_ViewBinding(RunHistoryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RunHistoryActivity_ViewBinding(RunHistoryActivity target, View source) {
        this.target = target;

        // The string names the field in the error raised when a view is missing or has the wrong
        // type.
        target.lvRunHistory = Utils.findRequiredViewAsType(source, R.id.lvRunHistory, "field 'lvRunHistory'", ListView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
        target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvCalor = Utils.findRequiredViewAsType(source, R.id.tvCalor, "field 'tvCalor'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    }

    @Override
    public void unbind() {
        RunHistoryActivity target = this.target;
        // A second unbind throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvRunHistory = null;
        target.tvDistance = null;
        target.tvUnit = null;
        target.tvTime = null;
        target.tvCalor = null;
        target.tvCount = null;
    }
}
