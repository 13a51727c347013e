/*
 * Connects `HeartrateTestActivity`'s `@BindView` fields to views in its layout and routes clicks
 * and switch changes to its annotated handlers. The constructors look up each id under a root view
 * and throw if a view is missing or has the wrong type. Views that carry listeners are kept in
 * fields so `unbind` can detach them after clearing the activity's references.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class HeartrateTestActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by `unbind`; a null value marks the bindings as cleared.
     */
    private HeartrateTestActivity target;

    /**
     * Kept only for views given listeners, so `unbind` can remove those listeners.
     */
    private View tvPeriodView;
    private View ivSyncView;
    private View sbEnableView;
    private View tvAlarmStartTimeView;
    private View tvAlarmEndTimeView;

    public HeartrateTestActivity_ViewBinding(HeartrateTestActivity target) {
        // Uses the window's decor view as the root, so every id must exist in the content set by
        // `setContentView`.
        this(target, target.getWindow().getDecorView());
    }

    public HeartrateTestActivity_ViewBinding(final HeartrateTestActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method, and appears in the error thrown if
        // the id is absent.
        view = Utils.findRequiredView(source, R.id.tvPeriod, "field 'tvPeriod' and method 'onViewClicked'");
        target.tvPeriod = Utils.castView(view, R.id.tvPeriod, "field 'tvPeriod'", TextView.class);
        tvPeriodView = view;
        // The debouncing listener ignores rapid repeated taps, so one tap makes one call to the
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        // This view has no handler, so it is assigned directly and no reference is kept for
        // `unbind`.
        target.tvPeriodName = Utils.findRequiredViewAsType(source, R.id.tvPeriodName, "field 'tvPeriodName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
        target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
        ivSyncView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickivSync();
            }
        });
        view = Utils.findRequiredView(source, R.id.sbEnable, "field 'sbEnable' and method 'OnCheckedChangedsbEnable'");
        target.sbEnable = Utils.castView(view, R.id.sbEnable, "field 'sbEnable'", Switch.class);
        sbEnableView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // This also fires when `initView` calls `setChecked`, which writes back the value
                // already in `alarm`.
                target.OnCheckedChangedsbEnable(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime' and method 'OnClicktvAlarmStartTime'");
        target.tvAlarmStartTime = Utils.castView(view, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime'", TextView.class);
        tvAlarmStartTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvAlarmStartTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime' and method 'OnClicktvAlarmEndTime'");
        target.tvAlarmEndTime = Utils.castView(view, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime'", TextView.class);
        tvAlarmEndTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvAlarmEndTime();
            }
        });
        // `rlPeriod` is only shown or hidden by `initView` and needs no listener.
        target.rlPeriod = Utils.findRequiredViewAsType(source, R.id.rlPeriod, "field 'rlPeriod'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        HeartrateTestActivity target = this.target;
        // A second `unbind` fails here instead of dereferencing the cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields releases the activity's view references.
        target.tvPeriod = null;
        target.tvPeriodName = null;
        target.ivSync = null;
        target.sbEnable = null;
        target.tvAlarmStartTime = null;
        target.tvAlarmEndTime = null;
        target.rlPeriod = null;

        // Removing listeners drops the anonymous classes that hold `target`, so the views no
        // longer reference the activity.
        tvPeriodView.setOnClickListener(null);
        tvPeriodView = null;
        ivSyncView.setOnClickListener(null);
        ivSyncView = null;
        ((CompoundButton) sbEnableView).setOnCheckedChangeListener(null);
        sbEnableView = null;
        tvAlarmStartTimeView.setOnClickListener(null);
        tvAlarmStartTimeView = null;
        tvAlarmEndTimeView.setOnClickListener(null);
        tvAlarmEndTimeView = null;
    }
}
