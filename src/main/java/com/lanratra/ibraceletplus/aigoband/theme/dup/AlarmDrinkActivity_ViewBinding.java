/*
 * Wires the views of an AlarmDrinkActivity layout to the activity's fields and sends their switch
 * and click events to its handler methods. The two-argument constructor looks up each view by id
 * under a root view and stores it in the activity. It also keeps its own reference to each view so
 * unbind can detach that view's listener later. unbind may run only once: it clears the activity
 * fields first, then removes each listener and drops its own references, so the views stop
 * pointing back at the activity.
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

public class AlarmDrinkActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings were already
   * released.
   */
  private AlarmDrinkActivity target;

  /**
   * Kept apart from the target's fields because unbind nulls those first and then needs these
   * references to detach the listeners.
   */
  private View boundSbEnable;
  private View boundTvSnooze;

  private View boundTvAlarmStartTime;

  private View boundTvAlarmEndTime;

  private View boundTvPeriod;

  private View boundIvSync;

  public AlarmDrinkActivity_ViewBinding(AlarmDrinkActivity target) {
    // Searches from the window's decor view, so every id below must be somewhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public AlarmDrinkActivity_ViewBinding(final AlarmDrinkActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not an EditText; the quoted
    // text names the field in that error.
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
    // DebouncingOnClickListener ignores further clicks until the current one's frame has passed,
    // so a quick double tap runs the handler once.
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
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickivSync();
      }
    });
  }

  @Override
  public void unbind() {
    AlarmDrinkActivity target = this.target;
    // A second call stops here with a clear error instead of failing on the view references that
    // were already nulled.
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
