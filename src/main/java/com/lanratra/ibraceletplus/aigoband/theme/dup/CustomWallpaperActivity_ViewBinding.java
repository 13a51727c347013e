/*
 * Binds CustomWallpaperActivity's views with ButterKnife. Four TextViews and the update button are
 * found by id under a root view, and button clicks call OnClickbUpdate. unbind reverses this; it
 * can run only once, because it clears target and throws on a second call.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class CustomWallpaperActivity_ViewBinding implements Unbinder {
    private CustomWallpaperActivity target;

    private View btUpdateView;

    public CustomWallpaperActivity_ViewBinding(CustomWallpaperActivity activity) {
        // Uses the decor view as root, so the layout must be set before binding.
        this(activity, activity.getWindow().getDecorView());
    }

    /**
     * Each lookup throws if its id is missing or has another type, so the layout must contain all
     * five views.
     */
    public CustomWallpaperActivity_ViewBinding(CustomWallpaperActivity target, View source) {
        this.target = target;
        target.tvTimePos = Utils.findRequiredViewAsType(source, R.id.tvTimePos, "field 'tvTimePos'", TextView.class);
        target.tvTimeUp = Utils.findRequiredViewAsType(source, R.id.tvTimeUp, "field 'tvTimeUp'", TextView.class);
        target.tvTimeBottom = Utils.findRequiredViewAsType(source, R.id.tvTimeBottom, "field 'tvTimeBottom'", TextView.class);
        target.tvFontColor = Utils.findRequiredViewAsType(source, R.id.tvFontColor, "field 'tvFontColor'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btUpdate, "field 'btUpdate' and method 'OnClickbUpdate'");
        target.btUpdate = Utils.castView(view, R.id.btUpdate, "field 'btUpdate'", Button.class);
        btUpdateView = view;
        // Drops a second click that arrives before the first is handled, so a double tap calls
        // OnClickbUpdate once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClickbUpdate();
            }
        });
    }

    @Override
    public void unbind() {
        CustomWallpaperActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTimePos = null;
        target.tvTimeUp = null;
        target.tvTimeBottom = null;
        target.tvFontColor = null;
        target.btUpdate = null;

        // The listener is removed through the held view, since the btUpdate field is already null.
        btUpdateView.setOnClickListener(null);
        btUpdateView = null;
    }
}
