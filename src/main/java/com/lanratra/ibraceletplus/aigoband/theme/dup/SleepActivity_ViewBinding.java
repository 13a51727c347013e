/*
 * Connects the sync icon and the four time labels to the fields of SleepActivity, and routes each
 * click to its handler, including tvNightStart to OnClicktvAlarmStartTime and tvNightEnd to
 * OnClicktvAlarmEndTime. unbind clears the fields and listeners and allows only one call.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

/**
 * Keeps the target and the five clicked views so that unbind can remove the listeners it set.
 */
public class SleepActivity_ViewBinding implements Unbinder {
  private SleepActivity target;

  private View ivSyncView;
  private View tvNoonStartView;
  private View tvNoonEndView;
  private View tvNightStartView;
  private View tvNightEndView;

  public SleepActivity_ViewBinding(SleepActivity target) {
    // Lookups start from the window's decor view, so the layout must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public SleepActivity_ViewBinding(final SleepActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws at bind time, with the field or method
    // description in the message.
    view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
    target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
    ivSyncView = view;
    // The debouncing click listener drops repeat clicks in quick succession, so a fast double tap
    // sends one sync.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNoonStart, "field 'tvNoonStart' and method 'OnClicktvNoonStart'");
    target.tvNoonStart = Utils.castView(view, R.id.tvNoonStart, "field 'tvNoonStart'", TextView.class);
    tvNoonStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvNoonStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNoonEnd, "field 'tvNoonEnd' and method 'OnClicktvNoonEnd'");
    target.tvNoonEnd = Utils.castView(view, R.id.tvNoonEnd, "field 'tvNoonEnd'", TextView.class);
    tvNoonEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvNoonEnd();
      }
    });
    // The night labels map to handlers named for alarm start and end times, and the strings here
    // name those methods.
    view = Utils.findRequiredView(source, R.id.tvNightStart, "field 'tvNightStart' and method 'OnClicktvAlarmStartTime'");
    target.tvNightStart = Utils.castView(view, R.id.tvNightStart, "field 'tvNightStart'", TextView.class);
    tvNightStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvAlarmStartTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNightEnd, "field 'tvNightEnd' and method 'OnClicktvAlarmEndTime'");
    target.tvNightEnd = Utils.castView(view, R.id.tvNightEnd, "field 'tvNightEnd'", TextView.class);
    tvNightEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvAlarmEndTime();
      }
    });
  }

  @Override
  public void unbind() {
    SleepActivity target = this.target;
    // A second unbind fails here, because the first call nulls target before it clears anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSync = null;
    target.tvNoonStart = null;
    target.tvNoonEnd = null;
    target.tvNightStart = null;
    target.tvNightEnd = null;

    // Each click listener is removed before its view reference is dropped, so no click can reach
    // the released activity.
    ivSyncView.setOnClickListener(null);
    ivSyncView = null;
    tvNoonStartView.setOnClickListener(null);
    tvNoonStartView = null;
    tvNoonEndView.setOnClickListener(null);
    tvNoonEndView = null;
    tvNightStartView.setOnClickListener(null);
    tvNightStartView = null;
    tvNightEndView.setOnClickListener(null);
    tvNightEndView = null;
  }
}
