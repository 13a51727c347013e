/*
 * Connects `BpAdjustActivity`'s three view fields to views found under a root view and routes each
 * view's clicks to its annotated method through ButterKnife's debouncing listener. `unbind` clears
 * the fields and listeners and may run only once.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class BpAdjustActivity_ViewBinding implements Unbinder {
	/**
	 * Set to null by `unbind` and used to reject a second unbind.
	 */
	private BpAdjustActivity target;

	/**
	 * Kept apart from the activity fields so that listeners can still be detached after those
	 * fields are cleared.
	 */
	private View ivSyncViewBound;
	private View tvBpAdjustSbpViewBound;
	private View tvBpAdjustDbpViewBound;


	public BpAdjustActivity_ViewBinding(BpAdjustActivity target) {
		// With no root given, views are searched under the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public BpAdjustActivity_ViewBinding(final BpAdjustActivity target,
										   View source) {
		this.target = target;

		View view;
		// Fails with the given description if the view is missing; otherwise the view is cast to
		// its field type.
		view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
		target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
		ivSyncViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClickivSync();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvBpAdjustSbp, "field 'tvBpAdjustSbp' and method 'OnClicktvBpAdjustSbp'");
		target.tvBpAdjustSbp = Utils.castView(view, R.id.tvBpAdjustSbp, "field 'tvBpAdjustSbp'", TextView.class);
		tvBpAdjustSbpViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClicktvBpAdjustSbp();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvBpAdjustDbp, "field 'tvBpAdjustDbp' and method 'OnClicktvBpAdjustDbp'");
		target.tvBpAdjustDbp = Utils.castView(view, R.id.tvBpAdjustDbp, "field 'tvBpAdjustDbp'", TextView.class);
		tvBpAdjustDbpViewBound = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnClicktvBpAdjustDbp();
			}
		});
	}

	@Override
	public void unbind() {
		BpAdjustActivity target = this.target;
		if (target == null) {
			// A second `unbind` throws instead of silently doing nothing.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.ivSync = null;
		target.tvBpAdjustSbp = null;
		target.tvBpAdjustDbp = null;


		// Removing the listeners drops their references to the activity.
		ivSyncViewBound.setOnClickListener(null);
		ivSyncViewBound = null;

		tvBpAdjustSbpViewBound.setOnClickListener(null);
		tvBpAdjustSbpViewBound = null;

		tvBpAdjustDbpViewBound.setOnClickListener(null);
		tvBpAdjustDbpViewBound = null;
	}
}
