/*
 * A ButterKnife binder that looks up the background layout and the forget button by ID and assigns
 * them to the activity's fields. unbind nulls both fields and detaches the target.
 */
package com.lanratra.ibraceletplus.aigoband.sign;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

public class ForgetPwdActivity_ViewBinding implements Unbinder {
	private ForgetPwdActivity target;

	public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
		// Without an explicit view, lookups search the activity window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target, View source) {
		this.target = target;

		target.rlBackground = Utils.findRequiredViewAsType(source, R.id.rlBackground, "field 'rlBackground'", RelativeLayout.class);
		target.bForget = Utils.findRequiredViewAsType(source, R.id.bForget, "field 'bForget'", Button.class);
	}

	@Override
	public void unbind() {
		ForgetPwdActivity target = this.target;
		// A second unbind finds target null and throws, so bindings can be cleared only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rlBackground = null;
		target.bForget = null;
	}
}
