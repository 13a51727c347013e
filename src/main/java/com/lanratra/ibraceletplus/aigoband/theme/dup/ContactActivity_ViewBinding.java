package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.dslv.DragSortListView;

/**
 * Binds ContactActivity's views with ButterKnife. The progress bar, mask image and drag-sort list
 * are found by id under a root view. The add-contact image is stored in a field and given a click
 * listener that calls onAddContact. unbind clears every field and the listener.
 */
public class ContactActivity_ViewBinding implements Unbinder {
    private ContactActivity target;

    private View ivAddContactView;

    public ContactActivity_ViewBinding(ContactActivity activity) {
        // Uses the window's decor view as root, so setContentView must have run first.
        this(activity, activity.getWindow().getDecorView());
    }

    public ContactActivity_ViewBinding(ContactActivity target, View source) {
        this.target = target;
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.ivContactMask = Utils.findRequiredViewAsType(source, R.id.ivContactMask, "field 'ivContactMask'", ImageView.class);
        target.lvContact = Utils.findRequiredViewAsType(source, R.id.lvContact, "field 'lvContact'", DragSortListView.class);
        View view;
        // Found once as a View, then cast to ImageView for the field; the View reference is kept
        // so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.ivAddContact, "field 'ivAddContact' and method 'onAddContact'");
        target.ivAddContact = Utils.castView(view, R.id.ivAddContact, "field 'ivAddContact'", ImageView.class);
        ivAddContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddContact();
            }
        });
    }

    @Override
    public void unbind() {
        ContactActivity target = this.target;
        // target is cleared on the first call, so a second unbind ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.ivContactMask = null;
        target.lvContact = null;
        target.ivAddContact = null;

        ivAddContactView.setOnClickListener(null);
        ivAddContactView = null;
    }
}
