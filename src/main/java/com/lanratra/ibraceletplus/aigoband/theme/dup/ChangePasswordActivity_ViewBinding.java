/*
 * Wires ChangePasswordActivity to its layout with ButterKnife. The constructor looks up the three
 * password fields and the change button under a root view and routes button clicks to
 * OnClickbChange; unbind undoes all of it.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;

    private View bChangeView;

    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity activity) {
        // Uses the window's decor view as the root, so the layout must already be set.
        this(activity, activity.getWindow().getDecorView());
    }

    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
        this.target = target;
        target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.etOldPwd, "field 'etOldPwd'", EditText.class);
        target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.etNewPwd, "field 'etNewPwd'", EditText.class);
        target.etNewPwd2 = Utils.findRequiredViewAsType(source, R.id.etNewPwd2, "field 'etNewPwd2'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.bChange, "method 'OnClickbChange'");
        bChangeView = view;
        // The debouncing listener drops a second click that arrives before the first is handled,
        // so a fast double tap calls OnClickbChange once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClickbChange();
            }
        });
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // target is cleared on the first call, so a second unbind ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etOldPwd = null;
        target.etNewPwd = null;
        target.etNewPwd2 = null;

        bChangeView.setOnClickListener(null);
        bChangeView = null;
    }
}
