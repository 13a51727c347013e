/*
 * Connects ECardSimpleActivity's lvItem and ivAdd fields to views found under a root view, and
 * sends debounced clicks on the add icon to onAdd. It keeps the clicked view so that unbind can
 * detach the listener, and unbind throws if it is called a second time.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.dslv.DragSortListView;

public class ECardSimpleActivity_ViewBinding implements Unbinder {
  private ECardSimpleActivity target;

  private View view2131296631;

  public ECardSimpleActivity_ViewBinding(ECardSimpleActivity target) {
    // Uses the window's decor view as the root, so the views are found anywhere in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ECardSimpleActivity_ViewBinding(final ECardSimpleActivity target, View source) {
    this.target = target;

    View view;
    target.lvItem = Utils.findRequiredViewAsType(source, R.id.lvItem, "field 'lvItem'", DragSortListView.class);
    // Throws if the layout has no ivAdd view. The same view is then checked as an ImageView and
    // used as the click target.
    view = Utils.findRequiredView(source, R.id.ivAdd, "field 'ivAdd' and method 'onAdd'");
    target.ivAdd = Utils.castView(view, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdd();
      }
    });
  }

  @Override
  public void unbind() {
    ECardSimpleActivity target = this.target;
    // Clearing target to null marks this binding as spent, so a second unbind call fails here
    // rather than reaching null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvItem = null;
    target.ivAdd = null;

    view2131296631.setOnClickListener(null);
    view2131296631 = null;
  }
}
