/*
 * Links OtaDialActivity's text views, progress bar, image view and check button to their layout
 * IDs in the given root view. It also sends debounced clicks on that button to OnClickbCheck.
 * unbind clears every field that was set, including dial_img, and detaches the listener.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class OtaDialActivity_ViewBinding implements Unbinder {
  private OtaDialActivity target;

  private View view2131230788;

  /**
   * With no root view given, the window's decor view is searched.
   */
  public OtaDialActivity_ViewBinding(OtaDialActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtaDialActivity_ViewBinding(final OtaDialActivity target, View source) {
    this.target = target;

    View view;
    // Lookups throw an error that uses the quoted text when a view is missing or has the wrong
    // type.
    target.tvDeviceVersion = Utils.findRequiredViewAsType(source, R.id.tvDeviceVersion, "field 'tvDeviceVersion'", TextView.class);
    target.tvServerVersion = Utils.findRequiredViewAsType(source, R.id.tvServerVersion, "field 'tvServerVersion'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.pbOta = Utils.findRequiredViewAsType(source, R.id.pbOta, "field 'pbOta'", ProgressBar.class);
    target.dial_img = Utils.findRequiredViewAsType(source, R.id.dial_img, "field 'dial_img'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bCheck, "field 'bCheck' and method 'OnClickbCheck'");
    target.bCheck = Utils.castView(view, R.id.bCheck, "field 'bCheck'", Button.class);
    // The button is kept so unbind can remove its listener.
    view2131230788 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive right after one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickbCheck();
      }
    });
  }

  @Override
  public void unbind() {
    OtaDialActivity target = this.target;
    // Calling unbind a second time is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceVersion = null;
    target.tvServerVersion = null;
    target.tvMessage = null;
    target.pbOta = null;
    target.dial_img=null;
    target.bCheck = null;

    // Removing the listener stops the button from holding on to the activity.
    view2131230788.setOnClickListener(null);
    view2131230788 = null;
  }
}
