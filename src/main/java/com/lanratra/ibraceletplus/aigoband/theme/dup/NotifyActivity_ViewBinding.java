/*
 * Wires NotifyActivity's views: the constructor looks up lvNotify and the setting button by id
 * inside source, by default the window's decor view, and fails if either is missing. unbind clears
 * the field and the click listener, and a second call throws.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

/**
 * Notifications
 */
public class NotifyActivity_ViewBinding implements Unbinder {
  private NotifyActivity target;

  private View ivSettingView;

  public NotifyActivity_ViewBinding(NotifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NotifyActivity_ViewBinding(final NotifyActivity target, View source) {
    this.target = target;

    target.lvNotify = Utils.findRequiredViewAsType(source, R.id.lvNotify, "field 'lvNotify'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivSetting, "method 'OnClickivSetting'");
    ivSettingView = view;
    // A click that arrives while an earlier one is still pending is dropped, so a rapid double tap
    // opens the settings screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivSetting(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NotifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvNotify = null;

    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
  }
}
