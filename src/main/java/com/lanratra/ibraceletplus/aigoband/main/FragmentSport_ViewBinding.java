/*
 * Connects FragmentSport's annotated fields and click handlers to views in an inflated layout and
 * undoes this on unbind. The constructor fills the five view fields and attaches debounced
 * listeners to the start and history buttons. unbind nulls those fields and removes the listeners
 * so the fragment stops referencing its views.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class FragmentSport_ViewBinding implements Unbinder {
  private FragmentSport target;

  private View bStartView;
  private View ivHistoryView;

  public FragmentSport_ViewBinding(final FragmentSport target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // contain all of these views.
    target.llArrow = Utils.findRequiredViewAsType(source, R.id.llArrow, "field 'llArrow'", LinearLayout.class);
    target.llMode = Utils.findRequiredViewAsType(source, R.id.llMode, "field 'llMode'", LinearLayout.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bStart, "method 'OnClickbStart'");
    bStartView = view;
    // DebouncingOnClickListener drops a click arriving right after another, so a double tap
    // triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickbStart(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHistory, "method 'OnClickivHistory'");
    ivHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickivHistory();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentSport target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching already nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llArrow = null;
    target.llMode = null;
    target.tvDistance = null;
    target.tvUnit = null;
    target.tvCount = null;

    bStartView.setOnClickListener(null);
    bStartView = null;
    ivHistoryView.setOnClickListener(null);
    ivHistoryView = null;
  }
}
