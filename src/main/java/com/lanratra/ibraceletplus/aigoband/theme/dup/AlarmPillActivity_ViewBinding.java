/*
 * Connects the views of the AlarmPillActivity layout to that activity's fields and handlers. The
 * constructor finds each required view by id, stores it in the activity and attaches a listener
 * that calls the matching handler: the switch passes its new state, and the other views pass
 * debounced clicks. A private reference to each view is kept so unbind can remove the listeners
 * after it clears the activity fields. unbind may be called once; calling it again throws.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class AlarmPillActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a repeated call.
   */
  private AlarmPillActivity target;

  /**
   * Used only by unbind to detach listeners once the activity fields are already null.
   */
  private View boundSbEnable;
  private View boundTvSnooze;

  private View boundTvAlarmStartTime;

  private View boundTvAlarmEndTime;

  private View boundTvPeriod;

  private View boundIvSync;

  public AlarmPillActivity_ViewBinding(AlarmPillActivity target) {
    // Binds against the decor view, so each id must exist in the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AlarmPillActivity_ViewBinding(final AlarmPillActivity target, View source) {
    this.target = target;

    // Throws at once if etName is missing or has the wrong type, instead of leaving a null field
    // that fails later.
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.sbEnable, "field 'sbEnable' and method 'OnCheckedChangedsbEnable'");
    target.sbEnable = Utils.castView(view, R.id.sbEnable, "field 'sbEnable'", Switch.class);
    boundSbEnable = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton button, boolean checked) {
            target.OnCheckedChangedsbEnable(button, checked);
          }
        });
    view = Utils.findRequiredView(source, R.id.tvSnooze, "field 'tvSnooze' and method 'OnClicktvSnooze'");
    target.tvSnooze = Utils.castView(view, R.id.tvSnooze, "field 'tvSnooze'", TextView.class);
    boundTvSnooze = view;
    // The debounce keeps a double tap from opening two pickers or starting two syncs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClicktvSnooze();
      }
    });

    //开始时间
    view = Utils.findRequiredView(source, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime' and method 'OnClicktvAlarmStartTime'");
    target.tvAlarmStartTime = Utils.castView(view, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime'", TextView.class);
    boundTvAlarmStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClicktvAlarmStartTime();
      }
    });

    view = Utils.findRequiredView(source, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime' and method 'OnClicktvAlarmEndTime'");
    target.tvAlarmEndTime = Utils.castView(view, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime'", TextView.class);
    boundTvAlarmEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClicktvAlarmEndTime();
      }
    });

    view = Utils.findRequiredView(source, R.id.tvPeriod, "field 'tvPeriod' and method 'OnClicktvPeriod'");
    target.tvPeriod = Utils.castView(view, R.id.tvPeriod, "field 'tvPeriod'", TextView.class);
    boundTvPeriod = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClicktvPeriod();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
    target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
    boundIvSync = view;
    // Tapping ivSync triggers the database save and device call in OnClickivSync.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickivSync();
      }
    });
  }

  @Override
  public void unbind() {
    AlarmPillActivity target = this.target;
    // The early null check makes a second unbind fail with a clear message instead of a
    // NullPointerException on the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.sbEnable = null;
    target.tvSnooze = null;

    target.tvAlarmStartTime = null;
    target.tvAlarmEndTime = null;
    target.tvPeriod = null;
    target.ivSync = null;

    ((CompoundButton) boundSbEnable).setOnCheckedChangeListener(null);
    boundSbEnable = null;
    boundTvSnooze.setOnClickListener(null);
    boundTvSnooze = null;
    boundTvAlarmStartTime.setOnClickListener(null);
    boundTvAlarmStartTime = null;
    boundTvAlarmEndTime.setOnClickListener(null);
    boundTvAlarmEndTime = null;

    boundTvPeriod.setOnClickListener(null);
    boundTvPeriod = null;
    boundIvSync.setOnClickListener(null);
    boundIvSync = null;
  }
}
