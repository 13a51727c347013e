/*
 * Connects UserInfoActivity's view fields and click handlers to its layout, and undoes this
 * through ButterKnife's Unbinder. The constructor looks up each view by id, casts it to the
 * field's type and stores it in the activity. For the four clickable views it also installs a
 * debouncing listener that calls the activity's handler. Those four views are kept here so that
 * unbind, which may run only once, can remove their listeners after clearing the activity's
 * fields.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null to mark the bindings as cleared.
     */
    private UserInfoActivity target;

    /**
     * Held only so that unbind can detach the click listeners.
     */
    private View rlChangeView;
    private View tvLoginView;
    private View ivSyncView;
    private View civUserIconView;

    public UserInfoActivity_ViewBinding(UserInfoActivity activity) {
        // Searches the whole window's decor view, so the activity's content view must already be
        // set when this runs.
        this(activity, activity.getWindow().getDecorView());
    }

    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        this.target = target;
        // A missing id or a view of another type throws an exception naming the field, so the
        // layout and the fields must stay in step.
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
        target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditText.class);
        target.ivMale = Utils.findRequiredViewAsType(source, R.id.ivMale, "field 'ivMale'", ImageView.class);
        target.ivFemale = Utils.findRequiredViewAsType(source, R.id.ivFemale, "field 'ivFemale'", ImageView.class);
        target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tvBirthday, "field 'tvBirthday'", TextView.class);
        target.tvHeight = Utils.findRequiredViewAsType(source, R.id.tvHeight, "field 'tvHeight'", TextView.class);
        target.tvWeight = Utils.findRequiredViewAsType(source, R.id.tvWeight, "field 'tvWeight'", TextView.class);
        View view;
        // The description names both the field and the handler, so a failure points at both.
        view = Utils.findRequiredView(source, R.id.civUserIcon, "field 'civUserIcon' and method 'OnClickcivUserIcon'");
        target.civUserIcon = Utils.castView(view, R.id.civUserIcon, "field 'civUserIcon'", CircleImageView.class);
        civUserIconView = view;
        // The debouncing listener drops repeated taps that arrive before the first one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClickcivUserIcon();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvLogin, "field 'tvLogin' and method 'OnClicktvLogin'");
        target.tvLogin = Utils.castView(view, R.id.tvLogin, "field 'tvLogin'", TextView.class);
        tvLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClicktvLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSync, "field 'ivSync' and method 'OnClickivSync'");
        target.ivSync = Utils.castView(view, R.id.ivSync, "field 'ivSync'", ImageView.class);
        ivSyncView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClickivSync();
            }
        });
        // The rlChange layout is bound to the handler OnClicktvChange.
        view = Utils.findRequiredView(source, R.id.rlChange, "field 'rlChange' and method 'OnClicktvChange'");
        target.rlChange = Utils.castView(view, R.id.rlChange, "field 'rlChange'", RelativeLayout.class);
        rlChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClicktvChange();
            }
        });
    }

    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields means the activity no longer holds the views after unbinding.
        target.civUserIcon = null;
        target.tvUserName = null;
        target.tvLogin = null;
        target.etNickName = null;
        target.ivMale = null;
        target.ivFemale = null;
        target.tvBirthday = null;
        target.tvHeight = null;
        target.tvWeight = null;
        target.ivSync = null;
        target.rlChange = null;

        // The listeners are removed so the views no longer reach target through the anonymous
        // listener classes.
        tvLoginView.setOnClickListener(null);
        tvLoginView = null;
        ivSyncView.setOnClickListener(null);
        ivSyncView = null;
        rlChangeView.setOnClickListener(null);
        rlChangeView = null;
        civUserIconView.setOnClickListener(null);
        civUserIconView = null;
    }
}
