/*
 * Binds the oxygen detail screen's line chart, found under the same lcvHeart id, and four text
 * views into the activity's fields, then nulls them on unbind. Unlike the heart binding, it has no
 * step text view. Binding must come before any use of the fields, and unbind works only once.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.LineChartView;

public class DetailOxygenActivity_ViewBinding implements Unbinder {
    private DetailOxygenActivity target;

    public DetailOxygenActivity_ViewBinding(DetailOxygenActivity target) {
        // The search starts at the decor view, so the activity's content view must be set before
        // this call.
        this(target, target.getWindow().getDecorView());
    }

    public DetailOxygenActivity_ViewBinding(DetailOxygenActivity target, View source) {
        this.target = target;

        target.lcvHeart = Utils.findRequiredViewAsType(source, R.id.lcvHeart, "field 'lcvHeart'", LineChartView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
        target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.tvCalorie, "field 'tvCalorie'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        DetailOxygenActivity target = this.target;
        // A null target means unbind has already run, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lcvHeart = null;
        target.tvDistance = null;
        target.tvCalorie = null;
        target.tvTime = null;
        target.tvEmpty = null;
    }
}
