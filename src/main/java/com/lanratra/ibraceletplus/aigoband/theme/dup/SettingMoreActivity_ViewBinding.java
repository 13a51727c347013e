/*
 * Connects SettingMoreActivity's view fields and click handlers to the views under a root view,
 * and releases them in unbind. For each id the constructor either only finds, casts and assigns a
 * field, or also keeps the view in a private field and attaches a debounced listener that calls
 * the activity's handler. Ids such as tvQuite and tvFind get a listener but no field, because the
 * activity declares only a click method for them. unbind may run once: it clears every field it
 * set on the activity and detaches each listener it attached.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lanratra.ibraceletplus.aigoband.R;

public class SettingMoreActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind nulls it, and a later unbind call sees null and throws.
   */
  private SettingMoreActivity target;

  /**
   * The eleven views kept here are exactly those given click listeners, so unbind can detach each
   * one.
   */
  private View view7f0901c3;

  private View view7f090238;

  private View view7f0902bf;

  private View view7f0902be;

  private View view7f0901e3;

  private View view7f0901f0;

  private View view7f090234;

  private View view7f090233;

  private View view7f090243;

  private View view7f090253;

  private View view7f09025b;

  public SettingMoreActivity_ViewBinding(SettingMoreActivity target) {
    // Searches from the window's decor view, so every bound id must be in the activity's content
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public SettingMoreActivity_ViewBinding(final SettingMoreActivity target, View source) {
    this.target = target;

    View view;
    target.mrlTime = Utils.findRequiredViewAsType(source, R.id.mrlTime, "field 'mrlTime'", RelativeLayout.class);
    // findRequiredView throws IllegalStateException, naming this field and method, when the layout
    // lacks the id. castView fails the same way when the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tvTime, "field 'tvTime' and method 'onTvTimeClicked'");
    target.tvTime = Utils.castView(view, R.id.tvTime, "field 'tvTime'", TextView.class);
    view7f0901c3 = view;
    // The debounced listener drops a repeat click that arrives before the previous debounced click
    // has been released, so onTvTimeClicked also gets this guard on top of its own 1000 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvTimeClicked();
      }
    });
    target.mrlLost = Utils.findRequiredViewAsType(source, R.id.mrlLost, "field 'mrlLost'", MaterialRippleLayout.class);
    // The switch gets a click listener and not a checked-change listener. Only user taps reach
    // onSLostCheckedChanged; setChecked in initView does not call it.
    view = Utils.findRequiredView(source, R.id.sLost, "field 'sLost' and method 'onSLostCheckedChanged'");
    target.sLost = Utils.castView(view, R.id.sLost, "field 'sLost'", Switch.class);
    view7f090238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSLostCheckedChanged();
      }
    });
    // Views without handlers are only found, type-checked and assigned, so unbind just nulls them.
    target.rlWechat = Utils.findRequiredViewAsType(source, R.id.rlWechat, "field 'rlWechat'", RelativeLayout.class);
    target.tvOtaTitle = Utils.findRequiredViewAsType(source, R.id.tvOtaTitle, "field 'tvOtaTitle'", TextView.class);
    target.ivOtaRedPoint = Utils.findRequiredViewAsType(source, R.id.ivOtaRedPoint, "field 'ivOtaRedPoint'", ImageView.class);
    target.sbHand = Utils.findRequiredViewAsType(source, R.id.sbHand, "field 'sbHand'", Switch.class);
    target.llFindDevice = Utils.findRequiredViewAsType(source, R.id.llFindDevice, "field 'llFindDevice'", LinearLayout.class);
    target.llSavingPower = Utils.findRequiredViewAsType(source, R.id.llSavingPower, "field 'llSavingPower'", LinearLayout.class);
    // The description names only the method because no field is bound; the view is kept only so
    // unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.tvQuite, "method 'OnClicktvQuite'");
    view7f0902bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvQuite();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOta, "method 'OnClicktvOta'");
    view7f0902be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvOta();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFind, "method 'OnClicktvFind'");
    view7f0901e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvFind();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLow, "method 'OnClicktvLow'");
    view7f0901f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvLow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRestart, "method 'OnClicktvRestart'");
    view7f090234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvRestart();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvReset, "method 'OnClicktvReset'");
    view7f090233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSleep, "method 'OnClicktvSleep'");
    view7f090243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvSleep();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTest, "method 'OnClicktvTest'");
    view7f090253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvTest();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvWechat, "method 'OnClicktvWechat'");
    view7f09025b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvWechat();
      }
    });
  }

  @Override
  public void unbind() {
    SettingMoreActivity target = this.target;
    // Throwing here stops a second release from running on fields and listeners that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the activity drop its references to the view hierarchy.
    target.mrlTime = null;
    target.tvTime = null;
    target.mrlLost = null;
    target.sLost = null;
    target.rlWechat = null;
    target.tvOtaTitle = null;
    target.ivOtaRedPoint = null;
    target.sbHand = null;
    target.llFindDevice = null;
    target.llSavingPower = null;

    // Removing each listener drops its reference to the activity, so a view that lives longer does
    // not keep the activity reachable.
    view7f0901c3.setOnClickListener(null);
    view7f0901c3 = null;
    view7f090238.setOnClickListener(null);
    view7f090238 = null;
    view7f0902bf.setOnClickListener(null);
    view7f0902bf = null;
    view7f0902be.setOnClickListener(null);
    view7f0902be = null;
    view7f0901e3.setOnClickListener(null);
    view7f0901e3 = null;
    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
    view7f090234.setOnClickListener(null);
    view7f090234 = null;
    view7f090233.setOnClickListener(null);
    view7f090233 = null;
    view7f090243.setOnClickListener(null);
    view7f090243 = null;
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f09025b.setOnClickListener(null);
    view7f09025b = null;
  }
}
