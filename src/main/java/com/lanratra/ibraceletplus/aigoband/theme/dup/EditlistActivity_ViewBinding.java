/*
 * Connects EditlistActivity's toolbar, list and delete-all checkbox fields to views found under a
 * root view. It also routes debounced clicks on four views to allDelete, goBack, saveEdit and
 * ensureDelete. Each clicked view is stored in its own field so unbind can remove its listener,
 * and unbind clears the activity fields and throws if it runs twice.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.dslv.DragSortListView;

public class EditlistActivity_ViewBinding implements Unbinder {
  private EditlistActivity target;

  private View view2131296340;

  private View view2131296370;

  private View view2131296948;

  private View view2131296539;

  public EditlistActivity_ViewBinding(EditlistActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public EditlistActivity_ViewBinding(final EditlistActivity target, View source) {
    this.target = target;

    View view;
    // Throws if R.id.my_awesome_toolbar is missing or is not this Toolbar type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.my_awesome_toolbar, "field 'toolbar'", Toolbar.class);
    target.editListView = Utils.findRequiredViewAsType(source, R.id.editListView, "field 'editListView'", DragSortListView.class);
    // One view serves as both the allDeleteBtn field and the allDelete click target, so it is
    // looked up once and cast afterwards.
    view = Utils.findRequiredView(source, R.id.allDeleteBtn, "field 'allDeleteBtn' and method 'allDelete'");
    target.allDeleteBtn = Utils.castView(view, R.id.allDeleteBtn, "field 'allDeleteBtn'", CheckBox.class);
    view2131296340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allDelete();
      }
    });
    // The back, save and confirm-delete views are only click targets and are not stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.backBtn, "method 'goBack'");
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveEditBtn, "method 'saveEdit'");
    view2131296948 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.ensureDeleteBtn, "method 'ensureDelete'");
    view2131296539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ensureDelete();
      }
    });
  }

  @Override
  public void unbind() {
    EditlistActivity target = this.target;
    // Clearing target to null marks this binding as used, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.editListView = null;
    target.allDeleteBtn = null;

    // Detaches each listener before dropping the stored view, so a click after unbind no longer
    // calls the activity.
    view2131296340.setOnClickListener(null);
    view2131296340 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296948.setOnClickListener(null);
    view2131296948 = null;
    view2131296539.setOnClickListener(null);
    view2131296539 = null;
  }
}
