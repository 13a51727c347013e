/*
 * Copies seven views from the walk detail layout into the activity's fields by id, checking each
 * one against its field's type, and clears them on unbind. The one-argument constructor starts the
 * search at the window's decor view.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.ColumnChartView;

public class DetailWalkActivity_ViewBinding implements Unbinder {
  private DetailWalkActivity target;

  public DetailWalkActivity_ViewBinding(DetailWalkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id, or a view of another type, makes the lookup throw, so the layout must contain
   * all seven ids.
   */
  public DetailWalkActivity_ViewBinding(DetailWalkActivity target, View source) {
    this.target = target;

    target.ccvWalk = Utils.findRequiredViewAsType(source, R.id.ccvWalk, "field 'ccvWalk'", ColumnChartView.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.tvCalorie, "field 'tvCalorie'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
  }

  @Override
  public void unbind() {
    // Because target is read and cleared before the fields, a second call hits the null check and
    // throws instead of clearing twice.
    DetailWalkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ccvWalk = null;
    target.tvStep = null;
    target.tvDistance = null;
    target.tvCalorie = null;
    target.tvTime = null;
    target.tvEmpty = null;
    target.tvUnit = null;
  }
}
