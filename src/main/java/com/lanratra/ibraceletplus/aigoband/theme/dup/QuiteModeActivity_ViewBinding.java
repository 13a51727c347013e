/*
 * Connects QuiteModeActivity's view fields and click handlers to the views under a root view, and
 * releases them again in unbind. The constructor looks up each required view by id and stores it
 * on the activity. For the two time labels and the sync icon it also keeps the view in a private
 * field and attaches a debounced click listener that calls the matching activity method. unbind
 * clears the activity's fields, detaches those listeners, and may run only once per binding.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class QuiteModeActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private QuiteModeActivity target;

  /**
   * Only views that receive a click listener are kept here, so unbind can detach exactly those
   * listeners.
   */
  private View view7f0901a0;

  private View view7f0901a6;

  private View view7f0900c5;

  public QuiteModeActivity_ViewBinding(QuiteModeActivity target) {
    // Searches from the window's decor view, so every bound id must be inside the activity's
    // content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public QuiteModeActivity_ViewBinding(final QuiteModeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming this field and method, when the id is
    // absent; a layout without the view therefore fails at bind time and not on first use.
    view = Utils.findRequiredView(source, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime' and method 'OnClicktvAlarmStartTime'");
    target.tvAlarmStartTime = Utils.castView(view, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime'", TextView.class);
    view7f0901a0 = view;
    // The debounced listener drops a repeat click that arrives before the previous debounced click
    // has been released, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvAlarmStartTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime' and method 'OnClicktvAlarmEndTime'");
    target.tvAlarmEndTime = Utils.castView(view, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime'", TextView.class);
    view7f0901a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvAlarmEndTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
    target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivSync();
      }
    });
    // These views have no handlers, so they are only found, type-checked and assigned, and unbind
    // just nulls them.
    target.sbDnd = Utils.findRequiredViewAsType(source, R.id.sbDnd, "field 'sbDnd'", Switch.class);
    target.sbVibrate = Utils.findRequiredViewAsType(source, R.id.sbVibrate, "field 'sbVibrate'", Switch.class);
    target.sbLight = Utils.findRequiredViewAsType(source, R.id.sbLight, "field 'sbLight'", Switch.class);
    target.rlVibrate = Utils.findRequiredViewAsType(source, R.id.rlVibrate, "field 'rlVibrate'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    QuiteModeActivity target = this.target;
    // Throwing here stops a second release from running on fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlarmStartTime = null;
    target.tvAlarmEndTime = null;
    target.ivSync = null;
    target.sbDnd = null;
    target.sbVibrate = null;
    target.sbLight = null;
    target.rlVibrate = null;

    // Removing each listener drops its reference to the activity, so views that live longer do not
    // keep the activity reachable.
    view7f0901a0.setOnClickListener(null);
    view7f0901a0 = null;
    view7f0901a6.setOnClickListener(null);
    view7f0901a6 = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
  }
}
