/*
 * Wires LoginActivity's bound fields and click methods to views under a root view, and undoes that
 * wiring in unbind(). The constructor looks up each view by id, stores the four field views on the
 * target, and attaches a click listener to each of the seven clickable views. It keeps a reference
 * to each of those views so unbind() can detach the listener later. bLogin is only assigned here;
 * its click listener comes from LoginActivity.init().
 */
package com.lanratra.ibraceletplus.aigoband.sign;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewTvSkip;

  private View viewTvForget;

  private View viewTvSignup;

  private View viewTvAgreement;

  private View viewTvPrivacy;

  private View viewIvQq;

  private View viewIvWechat;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the activity window's decor view as the root, so every id must be present in the
    // activity's current layout.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error message.
    target.rlBackground = Utils.findRequiredViewAsType(source, R.id.rlBackground, "field 'rlBackground'", RelativeLayout.class);
    target.llAgreementPrivacy = Utils.findRequiredViewAsType(source, R.id.llAgreementPrivacy, "field 'llAgreementPrivacy'", LinearLayout.class);
    target.cbConfirm = Utils.findRequiredViewAsType(source, R.id.cbConfirm, "field 'cbConfirm'", CheckBox.class);
    target.bLogin = Utils.findRequiredViewAsType(source, R.id.bLogin, "field 'bLogin'", Button.class);
    view = Utils.findRequiredView(source, R.id.tvSkip, "method 'tvSkipOnClick'");
    viewTvSkip = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives before an earlier one
    // from such a listener has been handled, so a double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvSkipOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForget, "method 'tvForgetOnClick'");
    viewTvForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvForgetOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSignup, "method 'tvSignupOnClick'");
    viewTvSignup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvSignupOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAgreement, "method 'tvAgreementOnClick'");
    viewTvAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvAgreementOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'tvPrivacyOnClick'");
    viewTvPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvPrivacyOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivQq, "method 'OnClickivQq'");
    viewIvQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickivQq();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivWechat, "method 'OnClickivWechat'");
    viewIvWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickivWechat();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind() throws, because target is set to null on the first call before anything
    // else is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlBackground = null;
    target.llAgreementPrivacy = null;
    target.cbConfirm = null;
    target.bLogin = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes that capture target.
    viewTvSkip.setOnClickListener(null);
    viewTvSkip = null;
    viewTvForget.setOnClickListener(null);
    viewTvForget = null;
    viewTvSignup.setOnClickListener(null);
    viewTvSignup = null;
    viewTvAgreement.setOnClickListener(null);
    viewTvAgreement = null;
    viewTvPrivacy.setOnClickListener(null);
    viewTvPrivacy = null;
    viewIvQq.setOnClickListener(null);
    viewIvQq = null;
    viewIvWechat.setOnClickListener(null);
    viewIvWechat = null;
  }
}
