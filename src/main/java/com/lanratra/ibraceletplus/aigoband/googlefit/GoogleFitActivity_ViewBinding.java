/*
 * Finds the bConnect button in the activity's view tree, stores it in the activity's field, and
 * forwards debounced clicks to OnClickbConnect. unbind clears the field and the listener, and it
 * may run only once.
 */
package com.lanratra.ibraceletplus.aigoband.googlefit;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class GoogleFitActivity_ViewBinding implements Unbinder {
    private GoogleFitActivity target;

    private View bConnectView;

    public GoogleFitActivity_ViewBinding(GoogleFitActivity target) {
        // The decor view is the search root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public GoogleFitActivity_ViewBinding(final GoogleFitActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.bConnect, "field 'bConnect' and method 'OnClickbConnect'");
        target.bConnect = Utils.castView(view, R.id.bConnect, "field 'bConnect'", Button.class);
        bConnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickbConnect();
            }
        });
    }

    @Override
    public void unbind() {
        GoogleFitActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bConnect = null;

        // Removing the listener drops the anonymous class that captures the activity.
        bConnectView.setOnClickListener(null);
        bConnectView = null;
    }
}
