/*
 * Links OtaActivity's text views, progress bar and check button to their layout IDs in the given
 * root view. It also sends debounced clicks on that button to OnClickbCheck. unbind later clears
 * those fields and the listener.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class OtaActivity_ViewBinding implements Unbinder {
  private OtaActivity target;

  private View view2131230788;

  /**
   * With no root view given, the window's decor view is searched.
   */
  public OtaActivity_ViewBinding(OtaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtaActivity_ViewBinding(final OtaActivity target, View source) {
    this.target = target;

    View view;
    // Lookups throw an error that uses the quoted text when a view is missing or has the wrong
    // type.
    target.tvDeviceVersion = Utils.findRequiredViewAsType(source, R.id.tvDeviceVersion, "field 'tvDeviceVersion'", TextView.class);
    target.tvServerVersion = Utils.findRequiredViewAsType(source, R.id.tvServerVersion, "field 'tvServerVersion'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.pbOta = Utils.findRequiredViewAsType(source, R.id.pbOta, "field 'pbOta'", ProgressBar.class);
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
    OtaActivity target = this.target;
    // Calling unbind a second time is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceVersion = null;
    target.tvServerVersion = null;
    target.tvMessage = null;
    target.pbOta = null;
    target.bCheck = null;

    // Removing the listener stops the button from holding on to the activity.
    view2131230788.setOnClickListener(null);
    view2131230788 = null;
  }
}
