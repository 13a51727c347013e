/*
 * Connects AlarmCustomActivity's bound fields to views in a layout tree and routes their clicks
 * and check changes to the activity's handler methods. The constructor looks up each id, casts the
 * view to the field's type and attaches a listener that forwards to the target. Views that get a
 * listener are also kept here so unbind can detach those listeners and null every field on the
 * activity. unbind may run once per instance.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class AlarmCustomActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a second unbind is detected.
     */
    private AlarmCustomActivity target;

    /**
     * Held only for views given a listener; etName and etAlarmName get none, so no field keeps
     * them.
     */
    private View tvAlarmStartTimeView;
    private View sbEnableView;
    private View tvSnoozeView;
    private View tvSnoozeTimesView;
    private View tvPeriodView;
    private View sSingleView;
    private View ivSyncView;

    public AlarmCustomActivity_ViewBinding(AlarmCustomActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public AlarmCustomActivity_ViewBinding(final AlarmCustomActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent from source or the view has another
        // type; the quoted text names the field in that error.
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime' and method 'OnClicktvAlarmStartTime'");
        target.tvAlarmStartTime = Utils.castView(view, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime'", TextView.class);
        tvAlarmStartTimeView = view;
        // DebouncingOnClickListener ignores clicks that follow in quick succession, so a double
        // tap opens only one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvAlarmStartTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.sbEnable, "field 'sbEnable' and method 'OnCheckedChangedsbEnable'");
        target.sbEnable = Utils.castView(view, R.id.sbEnable, "field 'sbEnable'", Switch.class);
        sbEnableView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.OnCheckedChangedsbEnable(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSnooze, "field 'tvSnooze' and method 'OnClicktvSnooze'");
        target.tvSnooze = Utils.castView(view, R.id.tvSnooze, "field 'tvSnooze'", TextView.class);
        tvSnoozeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvSnooze();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSnoozeTimes, "field 'tvSnoozeTimes' and method 'OnClickttvSnoozeTimes'");
        target.tvSnoozeTimes = Utils.castView(view, R.id.tvSnoozeTimes, "field 'tvSnoozeTimes'", TextView.class);
        tvSnoozeTimesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickttvSnoozeTimes();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvPeriod, "field 'tvPeriod' and method 'OnClicktvPeriod'");
        target.tvPeriod = Utils.castView(view, R.id.tvPeriod, "field 'tvPeriod'", TextView.class);
        tvPeriodView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvPeriod();
            }
        });
        view = Utils.findRequiredView(source, R.id.sSingle, "field 'sSingle' and method 'OnCheckedChangedsSingle'");
        target.sSingle = Utils.castView(view, R.id.sSingle, "field 'sSingle'", Switch.class);
        sSingleView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.OnCheckedChangedsSingle(p0, p1);
            }
        });
        // No handler is bound to this view, so only the field is set.
        target.etAlarmName = Utils.findRequiredViewAsType(source, R.id.etAlarmName, "field 'etAlarmName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
        target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
        ivSyncView = view;
        // The sync click is forwarded the same way; debouncing limits repeated sends from rapid
        // taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickivSync();
            }
        });
    }


    @Override
    public void unbind() {
        AlarmCustomActivity target = this.target;
        // A second call fails loudly instead of being ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the instance counts as unbound from here on.
        this.target = null;

        // Every bound field on the activity is nulled, so it no longer refers to the views.
        target.etName = null;
        target.tvAlarmStartTime = null;
        target.sbEnable = null;
        target.tvSnooze = null;
        target.tvSnoozeTimes = null;
        target.tvPeriod = null;
        target.sSingle = null;
        target.etAlarmName = null;
        target.ivSync = null;

        // Listeners are removed because their anonymous classes hold target and would keep it
        // reachable from the views.
        tvAlarmStartTimeView.setOnClickListener(null);
        tvAlarmStartTimeView = null;
        ((CompoundButton) sbEnableView).setOnCheckedChangeListener(null);
        sbEnableView = null;
        tvSnoozeView.setOnClickListener(null);
        tvSnoozeView = null;
        tvSnoozeTimesView.setOnClickListener(null);
        tvSnoozeTimesView = null;
        tvPeriodView.setOnClickListener(null);
        tvPeriodView = null;
        ((CompoundButton) sSingleView).setOnCheckedChangeListener(null);
        sSingleView = null;
        ivSyncView.setOnClickListener(null);
        ivSyncView = null;
    }
}
