/*
 * Connects RunRecordActivity to its inflated layout through ButterKnife. The constructor looks up
 * each required view under the source root, casts it into the activity's field, and wires
 * debounced click listeners that forward to the activity's handler methods. Views that carry
 * listeners are also kept in this binder's own fields so that unbind can detach them later. unbind
 * reverses both steps, clearing the activity fields and the listeners, and may run only once per
 * binding.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.widget.SlideUnlockView;

public class RunRecordActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity. unbind sets it to null, and that null is how a second unbind is detected.
   */
  private RunRecordActivity target;

  /**
   * Kept apart from the activity fields so that unbind can remove the click listener after the
   * activity's reference has been cleared.
   */
  private View bStopView;

  private View bResumeView;

  private View bPauseView;

  private View ivGpsView;

  private View ivLocateView;

  @UiThread
  public RunRecordActivity_ViewBinding(RunRecordActivity target) {
    // Uses the window's decor view as the lookup root. The activity must already have set its
    // content view, or the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RunRecordActivity_ViewBinding(final RunRecordActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // absent or the view has another type. A layout change therefore shows up here at bind time,
    // not later as a null field.
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvLocationInit = Utils.findRequiredViewAsType(source, R.id.tvLocationInit, "field 'tvLocationInit'", TextView.class);
    target.tvCalor = Utils.findRequiredViewAsType(source, R.id.tvCalor, "field 'tvCalor'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvPace = Utils.findRequiredViewAsType(source, R.id.tvPace, "field 'tvPace'", TextView.class);
    target.tvHeartrate = Utils.findRequiredViewAsType(source, R.id.tvHeartrate, "field 'tvHeartrate'", TextView.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    // Clickable views split lookup and cast because the same View object is needed both for the
    // typed field and for the listener kept in bStopView.
    view = Utils.findRequiredView(source, R.id.bStop, "field 'bStop' and method 'OnClickbStop'");
    target.bStop = Utils.castView(view, R.id.bStop, "field 'bStop'", Button.class);
    bStopView = view;
    // DebouncingOnClickListener filters rapid repeated taps before doClick forwards the click to
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.bResume, "field 'bResume' and method 'OnClickbResume'");
    target.bResume = Utils.castView(view, R.id.bResume, "field 'bResume'", Button.class);
    bResumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbResume();
      }
    });
    view = Utils.findRequiredView(source, R.id.bPause, "field 'bPause' and method 'OnClickbPause'");
    target.bPause = Utils.castView(view, R.id.bPause, "field 'bPause'", Button.class);
    bPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbPause();
      }
    });
    target.suvPause = Utils.findRequiredViewAsType(source, R.id.suvPause, "field 'suvPause'", SlideUnlockView.class);
    target.llCountDown = Utils.findRequiredViewAsType(source, R.id.llCountDown, "field 'llCountDown'", LinearLayout.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.llCalorie = Utils.findRequiredViewAsType(source, R.id.llCalorie, "field 'llCalorie'", LinearLayout.class);
    target.llHeartrate = Utils.findRequiredViewAsType(source, R.id.llHeartrate, "field 'llHeartrate'", LinearLayout.class);
    target.llStep = Utils.findRequiredViewAsType(source, R.id.llStep, "field 'llStep'", LinearLayout.class);
    // Unlike the button handlers, onIvGpsClick receives the clicked view as its argument.
    view = Utils.findRequiredView(source, R.id.ivGps, "field 'ivGps' and method 'onIvGpsClick'");
    target.ivGps = Utils.castView(view, R.id.ivGps, "field 'ivGps'", ImageView.class);
    ivGpsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvGpsClick(p0);
      }
    });
    // ivLocate binds only a method, so no activity field is assigned. The view is held only in
    // ivLocateView, for unbind.
    view = Utils.findRequiredView(source, R.id.ivLocate, "method 'OnClickivLocate'");
    ivLocateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivLocate(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RunRecordActivity target = this.target;
    // A second unbind, or one after the target was cleared, fails fast instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLocation = null;
    target.tvLocationInit = null;
    target.tvCalor = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvPace = null;
    target.tvHeartrate = null;
    target.tvStep = null;
    target.bStop = null;
    target.bResume = null;
    target.bPause = null;
    target.suvPause = null;
    target.llCountDown = null;
    target.tvCountDown = null;
    target.tvUnit = null;
    target.llCalorie = null;
    target.llHeartrate = null;
    target.llStep = null;
    target.ivGps = null;

    // The listeners capture the final target parameter. Clearing them stops the views from keeping
    // the activity reachable.
    bStopView.setOnClickListener(null);
    bStopView = null;
    bResumeView.setOnClickListener(null);
    bResumeView = null;
    bPauseView.setOnClickListener(null);
    bPauseView = null;
    ivGpsView.setOnClickListener(null);
    ivGpsView = null;
    ivLocateView.setOnClickListener(null);
    ivLocateView = null;
  }
}
