/*
 * Wires one DetailBloodActivity's chart and five text views into its fields, looking each up by id
 * under a root view, and clears those fields again on unbind. The target reference is the shared
 * state: set on construction, nulled on the first unbind.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.ColumnChartView;

public class DetailBloodActivity_ViewBinding implements Unbinder {
  private DetailBloodActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set.
   */
  public DetailBloodActivity_ViewBinding(DetailBloodActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetailBloodActivity_ViewBinding(DetailBloodActivity target, View source) {
    this.target = target;

    // Throws if the id is absent under the root or the view is not of the given class; the quoted
    // name labels the failure.
    target.ccvWalk = Utils.findRequiredViewAsType(source, R.id.ccvWalk, "field 'ccvWalk'", ColumnChartView.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.tvCalorie, "field 'tvCalorie'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailBloodActivity target = this.target;
    // Because target is nulled just below, a second unbind always lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the activity holding no view references after unbinding.
    target.ccvWalk = null;
    target.tvStep = null;
    target.tvDistance = null;
    target.tvCalorie = null;
    target.tvTime = null;
    target.tvEmpty = null;
  }
}
