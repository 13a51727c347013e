/*
 * Links `HtmlContentActivity`'s three annotated fields to views in its layout and routes back-icon
 * taps to `onIvBeforeClicked`. Only the back icon is stored, because it alone has a listener that
 * `unbind` must remove.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class HtmlContentActivity_ViewBinding implements Unbinder {
    private HtmlContentActivity target;

    /**
     * Kept so `unbind` can detach the click listener.
     */
    private View ivBeforeView;

    public HtmlContentActivity_ViewBinding(HtmlContentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HtmlContentActivity_ViewBinding(final HtmlContentActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id or the view is not a `WebView`.
        target.wbHelp = Utils.findRequiredViewAsType(source, R.id.wbHelp, "field 'wbHelp'", WebView.class);
        view = Utils.findRequiredView(source, R.id.ivBefore, "field 'ivBefore' and method 'onIvBeforeClicked'");
        target.ivBefore = Utils.castView(view, R.id.ivBefore, "field 'ivBefore'", ImageView.class);
        ivBeforeView = view;
        // Debounced so a rapid double tap triggers only one `goBack`.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvBeforeClicked();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        HtmlContentActivity target = this.target;
        // Guards against a second call after the references are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wbHelp = null;
        target.ivBefore = null;
        target.tvTitle = null;

        // Detaching the listener drops its reference to the activity.
        ivBeforeView.setOnClickListener(null);
        ivBeforeView = null;
    }
}
