/*
 * Connects a settings screen's inflated layout to a FragmentSetting instance. The constructor
 * finds each required view by resource id, checks its type and stores it in a field of the
 * fragment. For interactive views it also attaches a listener that forwards taps or switch toggles
 * to a named method on that fragment. The views that carry listeners are also kept in private
 * fields here, because unbind needs them later to detach those listeners. unbind reverses the
 * constructor and may run only once; afterwards the fragment's view fields are null and no bound
 * view keeps a listener pointing back at the fragment.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;

/**
 * Implements the ButterKnife Unbinder contract, so whoever creates this binding keeps the returned
 * object and calls unbind when the fragment's views are torn down.
 */
public class FragmentSetting_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; non-null from construction until the first unbind, and used by
     * unbind to tell a first call from a repeated one.
     */
    private FragmentSetting target;

    /**
     * Each of these fields holds a view that received a listener in the constructor, including
     * views with no matching field on the fragment. unbind reads every one of them to remove its
     * listener, so a new listener here needs a new field and a matching cleanup line.
     */
    private View tvHintView;
    private View tvNotifyView;
    private View tvAlarmView;
    private View tvSedentaryView;
    private View tvMedicineView;
    private View tvCameraView;
    private View tvFindView;
    private View tvMoreView;
    private View tvCustomView;
    private View sCallView;
    private View sMusicView;
    private View sMessageView;
    private View ivDisconnectView;
    private View tvTimeView;
    private View sLostView;
    private View llDialMarketView;
    private View tvDialCustomView;
    private View tvContactView;
    private View tvDrinkView;
    private View tvECardView;
    private View tvSmsRspView;
    private View tvQuiteView;
    private View tvOtaView;
    private View tvLowView;
    private View tvRestartView;
    private View tvResetView;
    private View tvSleepView;
    private View tvTestView;
    private View tvShortVideoView;
    private View tvWechatView;

    /**
     * source must be the root of the inflated settings layout, or an ancestor containing every id
     * used below. Lookups run in sequence, so the first missing id or wrong type aborts
     * construction with an exception whose message includes the quoted field or method
     * description. The fragment then keeps only the fields assigned before that point.
     */
    public FragmentSetting_ViewBinding(final FragmentSetting target, View source) {
        // Stored before any lookup so unbind knows which fragment to clear; the listener classes
        // below capture the final parameter target directly rather than reading this field.
        this.target = target;

        // Reused scratch variable: each interactive view is fetched untyped first so the same
        // reference can be both cast into a fragment field and registered for events.
        View view;
        // findRequiredViewAsType combines lookup and type check in one call and is used where the
        // view needs no listener; ProgressView is the app's own widget, so the layout must declare
        // that class at this id.
        target.pvBattery = Utils.findRequiredViewAsType(source, R.id.pvBattery, "field 'pvBattery'", ProgressView.class);
        target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'tvBattery'", TextView.class);
        target.tvDeviceSync = Utils.findRequiredViewAsType(source, R.id.tvDeviceSync, "field 'tvDeviceSync'", TextView.class);
        // The description names both the field and the click method, so a missing tvHint reports
        // both uses in its error message.
        view = Utils.findRequiredView(source, R.id.tvHint, "field 'tvHint' and method 'OnClickivSearch'");
        // castView checks that the found view is a TextView before it is stored, so changing the
        // layout to another widget type fails here at bind time instead of at first use.
        target.tvHint = Utils.castView(view, R.id.tvHint, "field 'tvHint'", TextView.class);
        // Kept so unbind can clear this view's listener even after target.tvHint has been set to
        // null.
        tvHintView = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one
        // finishes and the main thread re-enables clicking. A fast double tap therefore reaches
        // the fragment once. The enable flag is shared by all such listeners, so a tap on another
        // debounced view in the same instant is dropped too.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The handler for tvHint is OnClickivSearch and takes no argument, so the clicked
                // view p0 is not passed on.
                target.OnClickivSearch();
            }
        });
        target.ivBattery = Utils.findRequiredViewAsType(source, R.id.ivBattery, "field 'ivBattery'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tvNotify, "field 'tvNotify' and method 'OnClicktvNotify'");
        target.tvNotify = Utils.castView(view, R.id.tvNotify, "field 'tvNotify'", TextView.class);
        tvNotifyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvNotify();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAlarm, "field 'tvAlarm' and method 'OnClicktvAlarmn'");
        target.tvAlarm = Utils.castView(view, R.id.tvAlarm, "field 'tvAlarm'", TextView.class);
        tvAlarmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // OnClicktvAlarmn gets the clicked view p0, while OnClicktvNotify above takes
                // nothing; each forwarder follows the fragment method's signature, so changing a
                // signature means changing its call here.
                target.OnClicktvAlarmn(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSedentary, "field 'tvSedentary' and method 'OnClicktvSedentary'");
        target.tvSedentary = Utils.castView(view, R.id.tvSedentary, "field 'tvSedentary'", TextView.class);
        tvSedentaryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvSedentary(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvMedicine, "field 'tvMedicine' and method 'OnClicktvMedicine'");
        target.tvMedicine = Utils.castView(view, R.id.tvMedicine, "field 'tvMedicine'", TextView.class);
        tvMedicineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvMedicine(p0);
            }
        });
        // tvCamera, tvFind and tvMore follow the same pattern: required lookup, TextView cast,
        // stored view for unbind, and a debounced handler called without arguments.
        view = Utils.findRequiredView(source, R.id.tvCamera, "field 'tvCamera' and method 'OnClicktvCamera'");
        target.tvCamera = Utils.castView(view, R.id.tvCamera, "field 'tvCamera'", TextView.class);
        tvCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvFind, "field 'tvFind' and method 'OnClicktvFind'");
        target.tvFind = Utils.castView(view, R.id.tvFind, "field 'tvFind'", TextView.class);
        tvFindView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvFind();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvMore, "field 'tvMore' and method 'OnClicktvMore'");
        target.tvMore = Utils.castView(view, R.id.tvMore, "field 'tvMore'", TextView.class);
        tvMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvMore();
            }
        });
        // The views from here to ivSearch get no listener; they are only stored for the fragment
        // to update.
        target.tvMoreTitle = Utils.findRequiredViewAsType(source, R.id.tvMoreTitle, "field 'tvMoreTitle'", TextView.class);
        target.ivMoreRedPoint = Utils.findRequiredViewAsType(source, R.id.ivMoreRedPoint, "field 'ivMoreRedPoint'", ImageView.class);
        target.tvOtaTitle = Utils.findRequiredViewAsType(source, R.id.tvOtaTitle, "field 'tvOtaTitle'", TextView.class);
        target.ivOtaRedPoint = Utils.findRequiredViewAsType(source, R.id.ivOtaRedPoint, "field 'ivOtaRedPoint'", ImageView.class);
        target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch, "field 'ivSearch'", ImageView.class);
        // The layout id is tvCustom while the fragment field is tvCustome; these lines connect the
        // two explicitly, so renaming either side means updating both.
        view = Utils.findRequiredView(source, R.id.tvCustom, "field 'tvCustome' and method 'OnClicktvCustom'");
        target.tvCustome = Utils.castView(view, R.id.tvCustom, "field 'tvCustome'", TextView.class);
        tvCustomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvCustom(p0);
            }
        });
        // Switches use a checked-change listener rather than a click listener, so the fragment
        // receives the new state p1 directly along with the button.
        view = Utils.findRequiredView(source, R.id.sCall, "field 'sCall' and method 'OnCheckedChangedsCall'");
        target.sCall = Utils.castView(view, R.id.sCall, "field 'sCall'", Switch.class);
        sCallView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Android delivers onCheckedChanged for any state change, including setChecked
                // calls from code. The handler therefore runs when the fragment sets the switch
                // programmatically as well as when the user toggles it.
                target.OnCheckedChangedsCall(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.sMusic, "field 'sMusic' and method 'OnCheckedChangedsMusic'");
        target.sMusic = Utils.castView(view, R.id.sMusic, "field 'sMusic'", Switch.class);
        sMusicView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.OnCheckedChangedsMusic(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.sMessage, "field 'sMessage' and method 'OnCheckedChangedsMessage'");
        target.sMessage = Utils.castView(view, R.id.sMessage, "field 'sMessage'", Switch.class);
        sMessageView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.OnCheckedChangedsMessage(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivDisconnect, "field 'ivDisconnect' and method 'OnClickivDisconnect'");
        // ivDisconnect is stored as a TextView, so the layout must use a TextView or a subclass at
        // this id or castView throws.
        target.ivDisconnect = Utils.castView(view, R.id.ivDisconnect, "field 'ivDisconnect'", TextView.class);
        ivDisconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickivDisconnect();
            }
        });
        // These container and detail views receive no listener; the fragment uses the stored
        // references directly, and unbind only has to null the field for each of them.
        target.llDevice = Utils.findRequiredViewAsType(source, R.id.llDevice, "field 'llDevice'", LinearLayout.class);
        target.lvDevice = Utils.findRequiredViewAsType(source, R.id.lvDevice, "field 'lvDevice'", ListView.class);
        target.llContact = Utils.findRequiredViewAsType(source, R.id.llContact, "field 'llContact'", LinearLayout.class);
        target.llReminder = Utils.findRequiredViewAsType(source, R.id.llReminder, "field 'llReminder'", LinearLayout.class);
        target.llDial = Utils.findRequiredViewAsType(source, R.id.llDial, "field 'llDial'", LinearLayout.class);
        target.rlWallpaper = Utils.findRequiredViewAsType(source, R.id.rlWallpaper, "field 'rlWallpaper'", RelativeLayout.class);
        // The three dial image views are separate required lookups, so the layout must contain all
        // three ids.
        target.dial_img_1 = Utils.findRequiredViewAsType(source, R.id.dial_img_1, "field 'dial_img_1'", ImageView.class);
        target.dial_img_2 = Utils.findRequiredViewAsType(source, R.id.dial_img_2, "field 'dial_img_2'", ImageView.class);
        target.dial_img_3 = Utils.findRequiredViewAsType(source, R.id.dial_img_3, "field 'dial_img_3'", ImageView.class);
        target.rlCustomAlarm = Utils.findRequiredViewAsType(source, R.id.rlCustomAlarm, "field 'rlCustomAlarm'", RelativeLayout.class);
        target.rlECard = Utils.findRequiredViewAsType(source, R.id.rlECard, "field 'rlECard'", RelativeLayout.class);
        target.rlSmsRsp = Utils.findRequiredViewAsType(source, R.id.rlSmsRsp, "field 'rlSmsRsp'", RelativeLayout.class);
        target.llCall = Utils.findRequiredViewAsType(source, R.id.llCall, "field 'llCall'", LinearLayout.class);
        target.llSms = Utils.findRequiredViewAsType(source, R.id.llSms, "field 'llSms'", LinearLayout.class);
        target.llNotify = Utils.findRequiredViewAsType(source, R.id.llNotify, "field 'llNotify'", LinearLayout.class);
        target.llAlarm = Utils.findRequiredViewAsType(source, R.id.llAlarm, "field 'llAlarm'", LinearLayout.class);
        target.llSedentary = Utils.findRequiredViewAsType(source, R.id.llSedentary, "field 'llSedentary'", LinearLayout.class);
        target.llSettingMore = Utils.findRequiredViewAsType(source, R.id.llSettingMore, "field 'llSettingMore'", LinearLayout.class);
        target.llSettingMoreContent = Utils.findRequiredViewAsType(source, R.id.llSettingMoreContent, "field 'llSettingMoreContent'", LinearLayout.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tvDeviceName, "field 'tvDeviceName'", TextView.class);
        target.tvDeviceVersion = Utils.findRequiredViewAsType(source, R.id.tvDeviceVersion, "field 'tvDeviceVersion'", TextView.class);
        target.tvDeviceMac = Utils.findRequiredViewAsType(source, R.id.tvDeviceMac, "field 'tvDeviceMac'", TextView.class);
        target.llDeviceSearch = Utils.findRequiredViewAsType(source, R.id.llDeviceSearch, "field 'llDeviceSearch'", LinearLayout.class);
        target.mrlTime = Utils.findRequiredViewAsType(source, R.id.mrlTime, "field 'mrlTime'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.tvTime, "field 'tvTime' and method 'onTvTimeClicked'");
        target.tvTime = Utils.castView(view, R.id.tvTime, "field 'tvTime'", TextView.class);
        tvTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvTimeClicked();
            }
        });
        // mrlTime above is held as a RelativeLayout, but mrlLost is typed as the ripple library's
        // MaterialRippleLayout, so the layout must use that class at this id.
        target.mrlLost = Utils.findRequiredViewAsType(source, R.id.mrlLost, "field 'mrlLost'", MaterialRippleLayout.class);
        // sLost is a Switch, yet it is wired with a debounced click listener, not a checked-change
        // listener. onSLostCheckedChanged runs only on a user tap, receives no state argument, and
        // is not triggered when code calls setChecked. Any state it needs has to be read from the
        // switch itself.
        view = Utils.findRequiredView(source, R.id.sLost, "field 'sLost' and method 'onSLostCheckedChanged'");
        target.sLost = Utils.castView(view, R.id.sLost, "field 'sLost'", Switch.class);
        sLostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSLostCheckedChanged();
            }
        });
        target.rlWechat = Utils.findRequiredViewAsType(source, R.id.rlWechat, "field 'rlWechat'", RelativeLayout.class);
        // sbHand is a Switch bound without a listener, so this class forwards none of its changes
        // to the fragment.
        target.sbHand = Utils.findRequiredViewAsType(source, R.id.sbHand, "field 'sbHand'", Switch.class);
        target.llFindDevice = Utils.findRequiredViewAsType(source, R.id.llFindDevice, "field 'llFindDevice'", LinearLayout.class);
        target.llSavingPower = Utils.findRequiredViewAsType(source, R.id.llSavingPower, "field 'llSavingPower'", LinearLayout.class);
        target.rlShortVideoTitle = Utils.findRequiredViewAsType(source, R.id.rlShortVideoTitle, "field 'rlShortVideoTitle'", RelativeLayout.class);
        target.llHint = Utils.findRequiredViewAsType(source, R.id.llHint, "field 'llHint'", LinearLayout.class);
        target.llSearch = Utils.findRequiredViewAsType(source, R.id.llSearch, "field 'llSearch'", LinearLayout.class);
        target.ivScanQr = Utils.findRequiredViewAsType(source, R.id.ivScanQr, "field 'ivScanQr'", ImageView.class);
        // From here on, views are looked up only for their click methods: nothing is assigned to
        // the fragment, and the private field is the only reference kept for unbind. The lookup is
        // still required, so a missing id aborts binding.
        view = Utils.findRequiredView(source, R.id.llDialMarket, "method 'OnClicktvDialMarket'");
        llDialMarketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Handlers in this group differ as above: OnClicktvDialMarket,
                // OnClicktvDialCustom, OnClicktvContact and OnClicktvDrink receive the clicked
                // view, while the ones that follow take no argument.
                target.OnClicktvDialMarket(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvDialCustom, "method 'OnClicktvDialCustom'");
        tvDialCustomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvDialCustom(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvContact, "method 'OnClicktvContact'");
        tvContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvContact(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvDrink, "method 'OnClicktvDrink'");
        tvDrinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvDrink(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvECard, "method 'OnClicktvECard'");
        tvECardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvECard();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSmsRsp, "method 'OnClicktvSmsRsp'");
        tvSmsRspView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvSmsRsp();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvQuite, "method 'OnClicktvQuite'");
        tvQuiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvQuite();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvOta, "method 'OnClicktvOta'");
        tvOtaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvOta();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvLow, "method 'OnClicktvLow'");
        tvLowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvLow();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvRestart, "method 'OnClicktvRestart'");
        tvRestartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvRestart();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvReset, "method 'OnClicktvReset'");
        tvResetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvReset();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSleep, "method 'OnClicktvSleep'");
        tvSleepView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvSleep();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvTest, "method 'OnClicktvTest'");
        tvTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvTest();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvShortVideo, "method 'OnClicktvShortVideo'");
        tvShortVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvShortVideo();
            }
        });
        // Last binding; any listener added after it needs its own field and a matching cleanup
        // line in unbind.
        view = Utils.findRequiredView(source, R.id.tvWechat, "method 'OnClicktvWechat'");
        tvWechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClicktvWechat();
            }
        });
    }

    /**
     * Reverses the constructor in two passes, first the fragment's view fields and then the
     * listeners held in this object. The target reference is cleared before anything else, so a
     * second call hits the null check and throws instead of repeating the work.
     */
    @Override
    public void unbind() {
        FragmentSetting target = this.target;
        // On a repeated call, the exception is thrown before any field is touched.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fragment's fields lets the old view hierarchy be collected if the fragment
        // outlives its views; afterwards any fragment code using these fields must expect null.
        target.pvBattery = null;
        target.tvBattery = null;
        target.tvDeviceSync = null;
        target.tvHint = null;
        target.ivBattery = null;
        target.tvNotify = null;
        target.tvAlarm = null;
        target.tvSedentary = null;
        target.tvMedicine = null;
        target.tvCamera = null;
        target.tvFind = null;
        target.tvMore = null;
        target.tvMoreTitle = null;
        target.ivMoreRedPoint = null;
        target.tvOtaTitle = null;
        target.ivOtaRedPoint = null;
        target.ivSearch = null;
        target.tvCustome = null;
        target.sCall = null;
        target.sMusic = null;
        target.sMessage = null;
        target.ivDisconnect = null;
        target.llDevice = null;
        target.lvDevice = null;
        target.llContact = null;
        target.llReminder = null;
        target.llDial = null;
        target.rlWallpaper = null;
        target.dial_img_1 = null;
        target.dial_img_2 = null;
        target.dial_img_3 = null;
        target.rlCustomAlarm = null;
        target.rlECard = null;
        target.rlSmsRsp = null;
        target.llCall = null;
        target.llSms = null;
        target.llNotify = null;
        target.llAlarm = null;
        target.llSedentary = null;
        target.llSettingMore = null;
        target.llSettingMoreContent = null;
        target.tvDeviceName = null;
        target.tvDeviceVersion = null;
        target.tvDeviceMac = null;
        target.llDeviceSearch = null;
        target.mrlTime = null;
        target.tvTime = null;
        target.mrlLost = null;
        target.sLost = null;
        target.rlWechat = null;
        target.sbHand = null;
        target.llFindDevice = null;
        target.llSavingPower = null;
        target.rlShortVideoTitle = null;
        target.llHint = null;
        target.llSearch = null;
        target.ivScanQr = null;

        // Each listener holds the fragment through the captured target parameter, so removing it
        // cuts the link from the view tree back to the fragment. Nulling the field then drops this
        // object's own hold on the view.
        tvHintView.setOnClickListener(null);
        tvHintView = null;
        tvNotifyView.setOnClickListener(null);
        tvNotifyView = null;
        tvAlarmView.setOnClickListener(null);
        tvAlarmView = null;
        tvSedentaryView.setOnClickListener(null);
        tvSedentaryView = null;
        tvMedicineView.setOnClickListener(null);
        tvMedicineView = null;
        tvCameraView.setOnClickListener(null);
        tvCameraView = null;
        tvFindView.setOnClickListener(null);
        tvFindView = null;
        tvMoreView.setOnClickListener(null);
        tvMoreView = null;
        tvCustomView.setOnClickListener(null);
        tvCustomView = null;
        ((CompoundButton) sCallView).setOnCheckedChangeListener(null);
        // Switch listeners are removed with setOnCheckedChangeListener(null) to match how they
        // were registered; clearing a click listener instead would leave the checked-change
        // listener, and with it the fragment reference, in place.
        sCallView = null;
        ((CompoundButton) sMusicView).setOnCheckedChangeListener(null);
        sMusicView = null;
        ((CompoundButton) sMessageView).setOnCheckedChangeListener(null);
        sMessageView = null;
        ivDisconnectView.setOnClickListener(null);
        ivDisconnectView = null;
        tvTimeView.setOnClickListener(null);
        tvTimeView = null;
        // sLost was registered with a click listener, so its cleanup uses setOnClickListener like
        // the text views, not the switch form above.
        sLostView.setOnClickListener(null);
        sLostView = null;
        // The views bound only for methods, llDialMarket onward, are cleared the same way; the
        // fragment has no field for them, so this is their only cleanup.
        llDialMarketView.setOnClickListener(null);
        llDialMarketView = null;
        tvDialCustomView.setOnClickListener(null);
        tvDialCustomView = null;
        tvContactView.setOnClickListener(null);
        tvContactView = null;
        tvDrinkView.setOnClickListener(null);
        tvDrinkView = null;
        tvECardView.setOnClickListener(null);
        tvECardView = null;
        tvSmsRspView.setOnClickListener(null);
        tvSmsRspView = null;
        tvQuiteView.setOnClickListener(null);
        tvQuiteView = null;
        tvOtaView.setOnClickListener(null);
        tvOtaView = null;
        tvLowView.setOnClickListener(null);
        tvLowView = null;
        tvRestartView.setOnClickListener(null);
        tvRestartView = null;
        tvResetView.setOnClickListener(null);
        tvResetView = null;
        tvSleepView.setOnClickListener(null);
        tvSleepView = null;
        tvTestView.setOnClickListener(null);
        tvTestView = null;
        tvShortVideoView.setOnClickListener(null);
        tvShortVideoView = null;
        // Every field dereferenced here is non-null, because construction either completes every
        // lookup or throws before a binding object exists on which unbind could be called.
        tvWechatView.setOnClickListener(null);
        tvWechatView = null;
    }
}
