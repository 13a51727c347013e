/*
 * Connects the ECG test screen's layout to the activity: the constructor looks up each view by id,
 * stores it in the activity's fields, and attaches listeners that forward clicks and switch
 * changes to the activity's handler methods. The views that carry listeners are also kept in this
 * object's own fields. Call the constructor once, after the layout is in place, and call unbind
 * once when the activity is done with its views. Calling unbind a second time throws.
 */
package com.lanratra.ibraceletplus.aigoband.ecg;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.widget.MyEcgSurfaceView;

public class EcgXtTestActivity_ViewBinding implements Unbinder {
    private EcgXtTestActivity target;

    /**
     * These views are kept separately from the target's fields because unbind still needs them to
     * detach the listeners after the target fields have been nulled.
     */
    private View bTestView;
    private View sAutoView;
    private View ivBackView;
    private View tvNewRecordView;
    private View ivGuideView;

    public EcgXtTestActivity_ViewBinding(EcgXtTestActivity target) {
        // The window's decor view is the search root, so setContentView must already have run;
        // otherwise every required lookup below fails.
        this(target, target.getWindow().getDecorView());
    }

    public EcgXtTestActivity_ViewBinding(final EcgXtTestActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws if the id is missing from the layout, and castView or
        // findRequiredViewAsType throws if the view has a different type, so a layout change that
        // drops or retypes one of these views fails here at bind time.
        target.svEcg1 = Utils.findRequiredViewAsType(source, R.id.svEcg1, "field 'svEcg1'", MyEcgSurfaceView.class);
        view = Utils.findRequiredView(source, R.id.bTest, "field 'bTest' and method 'onClickbTest'");
        target.bTest = Utils.castView(view, R.id.bTest, "field 'bTest'", Button.class);
        bTestView = view;
        // DebouncingOnClickListener ignores a click that arrives before the main thread has
        // handled the previous debounced click, so a fast double tap on bTest calls onClickbTest
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickbTest();
            }
        });
        target.sbBaseCForder = Utils.findRequiredViewAsType(source, R.id.sbBaseCForder, "field 'sbBaseCForder'", SeekBar.class);
        target.sbBaseCFcuff = Utils.findRequiredViewAsType(source, R.id.sbBaseCFcuff, "field 'sbBaseCFcuff'", SeekBar.class);
        target.tvBaseCForder = Utils.findRequiredViewAsType(source, R.id.tvBaseCForder, "field 'tvBaseCForder'", TextView.class);
        target.tvBaseCFcuff = Utils.findRequiredViewAsType(source, R.id.tvBaseCFcuff, "field 'tvBaseCFcuff'", TextView.class);
        view = Utils.findRequiredView(source, R.id.sAuto, "field 'sAuto' and method 'OnCheckedChangedsAuto'");
        target.sAuto = Utils.castView(view, R.id.sAuto, "field 'sAuto'", Switch.class);
        sAutoView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.OnCheckedChangedsAuto(p0, p1);
            }
        });
        target.tvReport = Utils.findRequiredViewAsType(source, R.id.tvReport, "field 'tvReport'", TextView.class);
        target.pbTime = Utils.findRequiredViewAsType(source, R.id.pbTime, "field 'pbTime'", ProgressBar.class);
        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
        target.tvHeart = Utils.findRequiredViewAsType(source, R.id.tvHeart, "field 'tvHeart'", TextView.class);
        target.tvFastBeatTimes = Utils.findRequiredViewAsType(source, R.id.tvFastBeatTimes, "field 'tvFastBeatTimes'", TextView.class);
        target.tvSlowBeatTimes = Utils.findRequiredViewAsType(source, R.id.tvSlowBeatTimes, "field 'tvSlowBeatTimes'", TextView.class);
        target.tvBeatStopTimes = Utils.findRequiredViewAsType(source, R.id.tvBeatStopTimes, "field 'tvBeatStopTimes'", TextView.class);
        target.tvVescTimes = Utils.findRequiredViewAsType(source, R.id.tvVescTimes, "field 'tvVescTimes'", TextView.class);
        target.tvPvcTimes = Utils.findRequiredViewAsType(source, R.id.tvPvcTimes, "field 'tvPvcTimes'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClickBack'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvNewRecord, "field 'tvNewRecord' and method 'onClickNewRecord'");
        target.tvNewRecord = Utils.castView(view, R.id.tvNewRecord, "field 'tvNewRecord'", TextView.class);
        tvNewRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNewRecord();
            }
        });
        target.tvRecrodTime = Utils.findRequiredViewAsType(source, R.id.tvRecrodTime, "field 'tvRecrodTime'", TextView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
        // ivGuide is looked up only to attach its listener; the activity has no field for it, so
        // unbind has nothing to null on the target for this view.
        view = Utils.findRequiredView(source, R.id.ivGuide, "method 'onIvGuideClick'");
        ivGuideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvGuideClick();
            }
        });
    }

    @Override
    public void unbind() {
        EcgXtTestActivity target = this.target;
        // A second unbind reaches this line with target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the steps below, so the binding counts as spent even if
        // a later step throws.
        this.target = null;

        // After these assignments, activity code that runs later sees null in each bound field.
        target.svEcg1 = null;
        target.bTest = null;
        target.sbBaseCForder = null;
        target.sbBaseCFcuff = null;
        target.tvBaseCForder = null;
        target.tvBaseCFcuff = null;
        target.sAuto = null;
        target.tvReport = null;
        target.pbTime = null;
        target.tvCountDown = null;
        target.tvHeart = null;
        target.tvFastBeatTimes = null;
        target.tvSlowBeatTimes = null;
        target.tvBeatStopTimes = null;
        target.tvVescTimes = null;
        target.tvPvcTimes = null;
        target.ivBack = null;
        target.tvNewRecord = null;
        target.tvRecrodTime = null;
        target.tvHint = null;

        // The listeners are anonymous classes that capture target, so removing them stops these
        // views from holding the activity.
        bTestView.setOnClickListener(null);
        bTestView = null;
        ((CompoundButton) sAutoView).setOnCheckedChangeListener(null);
        sAutoView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        tvNewRecordView.setOnClickListener(null);
        tvNewRecordView = null;
        ivGuideView.setOnClickListener(null);
        ivGuideView = null;
    }
}
