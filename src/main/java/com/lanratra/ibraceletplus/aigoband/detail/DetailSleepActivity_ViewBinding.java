/*
 * Binds the sleep-detail activity's chart, text and layout fields to views found by resource id
 * under a root view, and nulls them again on unbind. Unbind works once per instance.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class DetailSleepActivity_ViewBinding implements Unbinder {
  private DetailSleepActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content must already be set when
   * this runs.
   */
  public DetailSleepActivity_ViewBinding(DetailSleepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetailSleepActivity_ViewBinding(DetailSleepActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under the root or the view is not of the given
    // class.
    target.ccvWalk = Utils.findRequiredViewAsType(source, R.id.ccvWalk, "field 'ccvWalk'", ColumnChartView.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.tvCalorie, "field 'tvCalorie'", TextView.class);
    target.lcvSleep = Utils.findRequiredViewAsType(source, R.id.lcvSleep, "field 'lcvSleep'", LineChartView.class);
    target.llDay = Utils.findRequiredViewAsType(source, R.id.llDay, "field 'llDay'", LinearLayout.class);
    target.llWeek = Utils.findRequiredViewAsType(source, R.id.llWeek, "field 'llWeek'", LinearLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailSleepActivity target = this.target;
    // A second unbind throws, because the first one nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be released while the activity object lives on.
    target.ccvWalk = null;
    target.tvStep = null;
    target.tvDistance = null;
    target.tvCalorie = null;
    target.lcvSleep = null;
    target.llDay = null;
    target.llWeek = null;
    target.tvEmpty = null;
  }
}
