/*
 * Connects `AlarmSedentaryInfoActivity`'s view fields and handler methods to views found under a
 * root view. Each view is looked up by id and cast to its field type. Every view except the name
 * field also gets a listener that forwards to the matching annotated method. `unbind` reverses
 * this: it clears the fields and detaches the listeners, and it may run only once.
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

public class AlarmSedentaryInfoActivity_ViewBinding implements Unbinder {
	/**
	 * Doubles as the bound flag: `unbind` sets it to null and rejects a second call.
	 */
	private AlarmSedentaryInfoActivity target;

	/**
	 * The views are kept separately from the activity fields so that `unbind` can still detach
	 * listeners after clearing those fields.
	 */
	private View sbEnableViewBound;
	private View tvSnoozeViewBound;
	private View tvAlarmStartTimeViewBound;
	private View tvAlarmEndTimeViewBound;
	private View tvPeriodViewBound;
	private View ivSyncViewBound;


	public AlarmSedentaryInfoActivity_ViewBinding(AlarmSedentaryInfoActivity target) {
		// With no root given, views are searched under the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public AlarmSedentaryInfoActivity_ViewBinding(final AlarmSedentaryInfoActivity target,
										   View source) {
		this.target = target;

		View view;
		// Field only, with no handler; `findRequiredViewAsType` fails with the given description
		// if the id is missing or of another type.
		target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
		// The description names both the field and the method, so a missing view reports both.
		view = Utils.findRequiredView(source, R.id.sbEnable, "field 'sbEnable' and method 'OnCheckedChangedsbEnable'");
		target.sbEnable = Utils.castView(view, R.id.sbEnable, "field 'sbEnable'", Switch.class);
		sbEnableViewBound = view;
		((CompoundButton) view).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						target.OnCheckedChangedsbEnable(buttonView, isChecked);
					}
				});
		view = Utils.findRequiredView(source, R.id.tvSnooze, "field 'tvSnooze' and method 'OnClicktvSnooze'");
		target.tvSnooze = Utils.castView(view, R.id.tvSnooze, "field 'tvSnooze'", TextView.class);
		tvSnoozeViewBound = view;
		// ButterKnife's debouncing listener filters rapid repeat clicks before calling `doClick`.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClicktvSnooze();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime' and method 'OnClicktvAlarmStartTime'");
		target.tvAlarmStartTime = Utils.castView(view, R.id.tvAlarmStartTime, "field 'tvAlarmStartTime'", TextView.class);
		tvAlarmStartTimeViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClicktvAlarmStartTime();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime' and method 'OnClicktvAlarmEndTime'");
		target.tvAlarmEndTime = Utils.castView(view, R.id.tvAlarmEndTime, "field 'tvAlarmEndTime'", TextView.class);
		tvAlarmEndTimeViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClicktvAlarmEndTime();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvPeriod, "field 'tvPeriod' and method 'OnClicktvPeriod'");
		target.tvPeriod = Utils.castView(view, R.id.tvPeriod, "field 'tvPeriod'", TextView.class);
		tvPeriodViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClicktvPeriod();
			}
		});
		view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
		target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
		ivSyncViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClickivSync();
			}
		});
	}

	@Override
	public void unbind() {
		AlarmSedentaryInfoActivity target = this.target;
		// A second `unbind` throws instead of silently doing nothing.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Clearing the fields keeps the activity from holding views after unbinding.
		target.etName = null;
		target.sbEnable = null;
		target.tvSnooze = null;
		target.tvAlarmStartTime = null;
		target.tvAlarmEndTime = null;
		target.tvPeriod = null;
		target.ivSync = null;


		((CompoundButton) sbEnableViewBound).setOnCheckedChangeListener(null);
		sbEnableViewBound = null;

		// Detaching each listener drops its reference to the activity held through `target`.
		tvSnoozeViewBound.setOnClickListener(null);
		tvSnoozeViewBound = null;

		tvAlarmStartTimeViewBound.setOnClickListener(null);
		tvAlarmStartTimeViewBound = null;

		tvAlarmEndTimeViewBound.setOnClickListener(null);
		tvAlarmEndTimeViewBound = null;

		tvPeriodViewBound.setOnClickListener(null);
		tvPeriodViewBound = null;

		ivSyncViewBound.setOnClickListener(null);
		ivSyncViewBound = null;
	}
}
