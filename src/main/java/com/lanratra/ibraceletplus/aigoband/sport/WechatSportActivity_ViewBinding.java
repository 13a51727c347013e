/*
 * Binds WechatSportActivity's QR image and two labels, and attaches debounced click listeners that
 * forward bAuth, tvSave and ivDevice taps to the activity's handlers. Those three are bound as
 * methods only, so their views live solely in this binder for unbind to detach. unbind clears the
 * fields and the listeners and may be called only once.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class WechatSportActivity_ViewBinding implements Unbinder {
  private WechatSportActivity target;

  private View bAuthView;

  private View tvSaveView;

  private View ivDeviceView;

  @UiThread
  public WechatSportActivity_ViewBinding(WechatSportActivity target) {
    // The decor view is searched, so the content view must already be set or the required lookups
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WechatSportActivity_ViewBinding(final WechatSportActivity target, View source) {
    this.target = target;

    View view;
    target.ivCode = Utils.findRequiredViewAsType(source, R.id.ivCode, "field 'ivCode'", ImageView.class);
    target.tvMac = Utils.findRequiredViewAsType(source, R.id.tvMac, "field 'tvMac'", TextView.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tvDevice, "field 'tvDevice'", TextView.class);
    // This is a method-only binding: a missing bAuth id throws with the method name in the
    // message.
    view = Utils.findRequiredView(source, R.id.bAuth, "method 'OnClickbAuth'");
    bAuthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbAuth();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'OnClicktvSave'");
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The activity also calls OnClicktvSave directly after a successful reply, so this tap
        // path is one of two callers.
        target.OnClicktvSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDevice, "method 'OnClickivDevice'");
    ivDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivDevice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WechatSportActivity target = this.target;
    // Rejects a repeat call, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCode = null;
    target.tvMac = null;
    target.tvDevice = null;

    bAuthView.setOnClickListener(null);
    bAuthView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    ivDeviceView.setOnClickListener(null);
    ivDeviceView = null;
  }
}
