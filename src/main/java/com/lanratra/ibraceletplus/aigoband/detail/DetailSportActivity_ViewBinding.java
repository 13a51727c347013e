/*
 * Copies six views out of the activity's layout into its fields by id, checking each one against
 * its field's type, and clears them again on unbind. The one-argument constructor searches the
 * whole window through its decor view, while the two-argument one searches any root it is given.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import lecho.lib.hellocharts.view.ColumnChartView;

public class DetailSportActivity_ViewBinding implements Unbinder {
  private DetailSportActivity target;

  /**
   * Must run after the activity has set its content view, or the lookups below find no views and
   * throw.
   */
  public DetailSportActivity_ViewBinding(DetailSportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetailSportActivity_ViewBinding(DetailSportActivity target, View source) {
    this.target = target;

    target.ccvWalk = Utils.findRequiredViewAsType(source, R.id.ccvWalk, "field 'ccvWalk'", ColumnChartView.class);
    target.ccvSport = Utils.findRequiredViewAsType(source, R.id.ccvSport, "field 'ccvSport'", ColumnChartView.class);
    target.llDay = Utils.findRequiredViewAsType(source, R.id.llDay, "field 'llDay'", LinearLayout.class);
    target.llWeek = Utils.findRequiredViewAsType(source, R.id.llWeek, "field 'llWeek'", LinearLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.lvSport = Utils.findRequiredViewAsType(source, R.id.lvSport, "field 'lvSport'", ListView.class);
  }

  @Override
  public void unbind() {
    // Nulling target before the fields makes a second unbind throw rather than clear the fields
    // twice.
    DetailSportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ccvWalk = null;
    target.ccvSport = null;
    target.llDay = null;
    target.llWeek = null;
    target.tvEmpty = null;
    target.lvSport = null;
  }
}
