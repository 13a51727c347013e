/*
 * Wires AlarmClockInfoActivity's views and handlers. The constructor finds each view in the
 * source, casts it into the activity's field and attaches a listener that forwards to the matching
 * annotated method. It also keeps a private reference to each view that has a listener. unbind
 * reverses this by nulling the activity's fields and detaching every listener, and it may run only
 * once.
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

public class AlarmClockInfoActivity_ViewBinding implements Unbinder {
    private AlarmClockInfoActivity target;

    /**
     * These views carry listeners and are kept so that unbind can detach them after the activity's
     * own fields are cleared.
     */
    private View view7f09035d;
    private View view7f0903e3;
    private View view7f0903e4;
    private View view7f0903ca;
    private View view7f0902b2;
    private View view7f0901ad;

    /**
     * Uses the window's decor view as the search root, so setContentView must already have
     * inflated the views.
     */
    public AlarmClockInfoActivity_ViewBinding(AlarmClockInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AlarmClockInfoActivity_ViewBinding(final AlarmClockInfoActivity target, View source) {
        this.target = target;

        View view;
        // etName gets only a field binding; the activity adds its text listener in initView.
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        // findRequiredView throws if the id is absent, and its message names both the field and
        // the handler it would wire.
        view = Utils.findRequiredView(source, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime' and method 'OnClicktvAlarmStartTime'");
        target.tvAlarmStartTime = Utils.castView(view, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime'", TextView.class);
        view7f09035d = view;
        // DebouncingOnClickListener forwards clicks to doClick while suppressing rapid repeated
        // clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvAlarmStartTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSnooze, "field 'tvSnooze' and method 'OnClicktvSnooze'");
        target.tvSnooze = Utils.castView(view, R.id.tvSnooze, "field 'tvSnooze'", TextView.class);
        view7f0903e3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvSnooze();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSnoozeTimes, "field 'tvSnoozeTimes' and method 'OnClickttvSnoozeTimes'");
        target.tvSnoozeTimes = Utils.castView(view, R.id.tvSnoozeTimes, "field 'tvSnoozeTimes'", TextView.class);
        view7f0903e4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickttvSnoozeTimes();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvPeriod, "field 'tvPeriod' and method 'OnClicktvPeriod'");
        target.tvPeriod = Utils.castView(view, R.id.tvPeriod, "field 'tvPeriod'", TextView.class);
        view7f0903ca = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvPeriod();
            }
        });
        // The switch gets a checked-change listener instead of a click listener. The button and
        // its new state are passed through, so programmatic setChecked calls also reach
        // OnCheckedChangedsSingle.
        view = Utils.findRequiredView(source, R.id.sSingle, "field 'sSingle' and method 'OnCheckedChangedsSingle'");
        target.sSingle = Utils.castView(view, R.id.sSingle, "field 'sSingle'", Switch.class);
        view7f0902b2 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.OnCheckedChangedsSingle(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
        target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
        view7f0901ad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickivSync();
            }
        });
    }

    @Override
    public void unbind() {
        AlarmClockInfoActivity target = this.target;
        // Clearing target first makes a repeated unbind throw instead of touching the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etName = null;
        target.tvAlarmStartTime = null;
        target.tvSnooze = null;
        target.tvSnoozeTimes = null;
        target.tvPeriod = null;
        target.sSingle = null;
        target.ivSync = null;

        // Listeners are detached from the kept views, so the released activity is no longer
        // reached through click callbacks.
        view7f09035d.setOnClickListener(null);
        view7f09035d = null;
        view7f0903e3.setOnClickListener(null);
        view7f0903e3 = null;
        view7f0903e4.setOnClickListener(null);
        view7f0903e4 = null;
        view7f0903ca.setOnClickListener(null);
        view7f0903ca = null;
        ((CompoundButton) view7f0902b2).setOnCheckedChangeListener(null);
        view7f0902b2 = null;
        view7f0901ad.setOnClickListener(null);
        view7f0901ad = null;
    }
}
