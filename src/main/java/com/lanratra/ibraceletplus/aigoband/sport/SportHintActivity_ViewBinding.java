/*
 * Binds SportHintActivity's two TextViews from the layout and routes their clicks, through
 * debounced listeners, to onTvResumeClicked and onTvCancelClicked. unbind clears the fields,
 * detaches both listeners and rejects a second call.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class SportHintActivity_ViewBinding implements Unbinder {
  private SportHintActivity target;

  private View tvResumeView;

  private View tvCancelView;

  @UiThread
  public SportHintActivity_ViewBinding(SportHintActivity target) {
    // Looks views up under the decor view, so the activity must already have called
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SportHintActivity_ViewBinding(final SportHintActivity target, View source) {
    this.target = target;

    View view;
    // A missing id throws, with the field and method named in the description string.
    view = Utils.findRequiredView(source, R.id.tvResume, "field 'tvResume' and method 'onTvResumeClicked'");
    target.tvResume = Utils.castView(view, R.id.tvResume, "field 'tvResume'", TextView.class);
    tvResumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvResumeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onTvCancelClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SportHintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as used, so the null check above rejects any later
    // call.
    this.target = null;

    target.tvResume = null;
    target.tvCancel = null;

    // Removing the listeners drops the reference to the activity they hold through the captured
    // target.
    tvResumeView.setOnClickListener(null);
    tvResumeView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
