/*
 * Looks up the heart detail screen's chart and five text views by resource id, stores them in the
 * activity's fields, and clears those fields on unbind. The constructor must run before the
 * activity reads the fields, and unbind can run only once per binding.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.LineChartView;

public class DetailHeartActivity_ViewBinding implements Unbinder {
    private DetailHeartActivity target;

    public DetailHeartActivity_ViewBinding(DetailHeartActivity target) {
        // The search starts at the window's decor view, so the activity's layout must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public DetailHeartActivity_ViewBinding(DetailHeartActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field if the id is missing or the view has
        // another type.
        target.lcvHeart = Utils.findRequiredViewAsType(source, R.id.lcvHeart, "field 'lcvHeart'", LineChartView.class);
        target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
        target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.tvCalorie, "field 'tvCalorie'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailHeartActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a second unbind call throw instead of nulling the fields
        // again.
        this.target = null;

        target.lcvHeart = null;
        target.tvStep = null;
        target.tvDistance = null;
        target.tvCalorie = null;
        target.tvTime = null;
        target.tvEmpty = null;
    }
}
