/*
 * Looks up five views in a layout, stores them in fields of a DetailBodyTemperatureActivity, and
 * later sets them back to null; unbind works only once after construction.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.LineChartView;

public class DetailBodyTemperatureActivity_ViewBinding implements Unbinder {
    private DetailBodyTemperatureActivity target;

    public DetailBodyTemperatureActivity_ViewBinding(DetailBodyTemperatureActivity target) {
        // Searches from the activity window's decor view, so the activity's layout must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public DetailBodyTemperatureActivity_ViewBinding(DetailBodyTemperatureActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type; the quoted string
        // names the field in that error.
        target.lcvHeart = Utils.findRequiredViewAsType(source, R.id.lcvHeart, "field 'lcvHeart'", LineChartView.class);
        target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailBodyTemperatureActivity target = this.target;
        // A second unbind fails here because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lcvHeart = null;
        target.tvStep = null;
        target.tvDistance = null;
        target.tvEmpty = null;
        target.tvTips = null;
    }
}
