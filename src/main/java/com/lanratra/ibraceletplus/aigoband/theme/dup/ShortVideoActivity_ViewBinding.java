/*
 * Connects the views with the ids R.id.ivSync, sbShortVideoEnable and sbShortVideoAlways to the
 * fields of ShortVideoActivity, and routes their click and check events to its handler methods.
 * unbind reverses all of this in one pass.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

/**
 * Keeps the target and the three views so that unbind can detach the same listeners it attached.
 */
public class ShortVideoActivity_ViewBinding implements Unbinder {
  private ShortVideoActivity target;

  private View ivSyncView;
  private View sbShortVideoEnableView;
  private View sbShortVideoAlwaysView;

  public ShortVideoActivity_ViewBinding(ShortVideoActivity target) {
    // Uses the window's decor view as the root for the id lookups, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ShortVideoActivity_ViewBinding(final ShortVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, using the description text in its message;
    // castView throws when the view is not the expected class.
    view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
    target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
    ivSyncView = view;
    // The debouncing listener collapses rapid repeat clicks, so one burst of taps calls
    // OnClickivSync once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivSync();
      }
    });
    view = Utils.findRequiredView(source, R.id.sbShortVideoEnable, "field 'sbShortVideoEnable' and method 'OnCheckedShortVideoEnable'");
    target.sbShortVideoEnable = Utils.castView(view, R.id.sbShortVideoEnable, "field 'sbShortVideoEnable'", Switch.class);
    sbShortVideoEnableView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedShortVideoEnable(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sbShortVideoAlways, "field 'sbShortVideoAlways' and method 'OnCheckedShortVideoAlways'");
    target.sbShortVideoAlways = Utils.castView(view, R.id.sbShortVideoAlways, "field 'sbShortVideoAlways'", Switch.class);
    sbShortVideoAlwaysView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.OnCheckedShortVideoAlways(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    ShortVideoActivity target = this.target;
    // target is nulled on the first call, so a second call fails here instead of clearing things
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSync = null;
    target.sbShortVideoEnable = null;
    target.sbShortVideoAlways = null;

    // Removing the listeners stops the view objects from calling back into a released activity.
    ivSyncView.setOnClickListener(null);
    ivSyncView = null;
    ((CompoundButton) sbShortVideoEnableView).setOnCheckedChangeListener(null);
    sbShortVideoEnableView = null;
    ((CompoundButton) sbShortVideoAlwaysView).setOnCheckedChangeListener(null);
    sbShortVideoAlwaysView = null;
  }
}
