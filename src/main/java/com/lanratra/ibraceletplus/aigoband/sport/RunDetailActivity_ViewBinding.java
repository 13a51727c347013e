/*
 * Connects RunDetailActivity's annotated fields and click handlers to its views. The constructor
 * looks up each view by id under the source view, stores it in the activity, and wires the back
 * and share images to OnClickivBack and OnClickivShare. It keeps its own references to those two
 * images so unbind can remove their listeners after clearing every activity field.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class RunDetailActivity_ViewBinding implements Unbinder {
  private RunDetailActivity target;

  private View ivBackView;
  private View ivShareView;

  public RunDetailActivity_ViewBinding(RunDetailActivity target) {
    // Defaults the search root to the window's decor view, so the content view must already be
    // set, as RunDetailActivity does by calling setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public RunDetailActivity_ViewBinding(final RunDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view has another type; the
    // quoted text names the field in that error.
    target.tvCalor = Utils.findRequiredViewAsType(source, R.id.tvCalor, "field 'tvCalor'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvPace = Utils.findRequiredViewAsType(source, R.id.tvPace, "field 'tvPace'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.llCalorie = Utils.findRequiredViewAsType(source, R.id.llCalorie, "field 'llCalorie'", LinearLayout.class);
    target.llHeartrate = Utils.findRequiredViewAsType(source, R.id.llHeartrate, "field 'llHeartrate'", LinearLayout.class);
    target.tvHeartrate = Utils.findRequiredViewAsType(source, R.id.tvHeartrate, "field 'tvHeartrate'", TextView.class);
    target.tvHeartrateDesc = Utils.findRequiredViewAsType(source, R.id.tvHeartrateDesc, "field 'tvHeartrateDesc'", TextView.class);
    target.llStep = Utils.findRequiredViewAsType(source, R.id.llStep, "field 'llStep'", LinearLayout.class);
    target.tvStep = Utils.findRequiredViewAsType(source, R.id.tvStep, "field 'tvStep'", TextView.class);
    target.tvSportName = Utils.findRequiredViewAsType(source, R.id.tvSportName, "field 'tvSportName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'OnClickivBack'");
    ivBackView = view;
    // The debouncing listener ignores further clicks until the first one has been handled on the
    // main thread, so a quick double tap calls the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShare, "method 'OnClickivShare'");
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivShare();
      }
    });
  }

  @Override
  public void unbind() {
    RunDetailActivity target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCalor = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvPace = null;
    target.tvUnit = null;
    target.llCalorie = null;
    target.llHeartrate = null;
    target.tvHeartrate = null;
    target.tvHeartrateDesc = null;
    target.llStep = null;
    target.tvStep = null;
    target.tvSportName = null;

    // Removing the listeners stops these views from holding the activity through them.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
  }
}
