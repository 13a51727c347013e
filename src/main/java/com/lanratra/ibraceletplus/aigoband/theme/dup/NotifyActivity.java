/*
 * Shows a list of apps, each with an on/off switch stored under a running-data key, and keeps the
 * system notification-listener permission in step with those switches. initData builds three
 * parallel arrays (keys, labels, icons), extends them by feature flags, filters them by index and
 * fills alhmNotify with one map per row. initView hands that list to SimpleAdapterNotify, whose
 * getView restores each switch from its row map and then attaches a listener through setSwitch. A
 * user toggle is written to running data, shared preferences and the row map, then announced with
 * the "keepfitACTION_NOTIFY_SETTING_CHANGED" broadcast. Enabling an app without the system
 * permission opens a dialog that either leads to the listener settings or reverts the switch.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notifications
 */
public class NotifyActivity extends BaseActivity {

    /**
     * One map per visible row with keys "ivIcon", "tvName", "tvTag" and "sbEnable"; the adapter
     * and the switch listeners share it, and its "sbEnable" value is what a recycled row is
     * redrawn from.
     */
    private ArrayList<HashMap<String, Object>> alhmNotify = new ArrayList<>();

    /**
     * Filled by NotifyActivity_ViewBinding before initView uses it.
     */
    @BindView(R.id.lvNotify)
    ListView lvNotify;

    /**
     * Model of Listview showing items that can be reminded
     */
    private SimpleAdapter saNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // initData must fill alhmNotify before initView gives it to the adapter, so the list is
        // complete when first drawn without any data-change notice.
        initData();
        initView();
    }

    /**
     * Initialization data
     */
    private void initData() {
        // The same check runs again in onActivityResult after returning from the listener settings
        // screen.
        if (isAppNotifyEnable() && !isSysNotifyEnabled()) {
            //The authority of the app notification is valid,
            // but the system permission has expired.
            // The system notification permission needs to be set
            resetNotificationSetting();
        }
        // Keys are both running-data names and the hidden tvTag text that setSwitch reads back, so
        // index i here must match index i in names and icons; the base list has 18 entries.
        String tags[] = {
                "P_ENABLE_NEW_WECHAT",
                "P_ENABLE_NEW_MOBILEQQ",
                "P_ENABLE_NEW_FACEBOOK",
                "P_ENABLE_NEW_SKYPE",
                "P_ENABLE_NEW_TWITTER",
                "P_ENABLE_NEW_WHATSAPP",
                "P_ENABLE_NEW_LINE",
                "P_ENABLE_NEW_KAKAOTALK",
                CommonAttributes.NOTIFICATION_PACKAGE_DINGDING,
                CommonAttributes.NOTIFICATION_PACKAGE_WANGWANG,
                CommonAttributes.NOTIFICATION_PACKAGE_INSTAGRAM,
                CommonAttributes.NOTIFICATION_PACKAGE_LINKEDIN,
                CommonAttributes.NOTIFICATION_PACKAGE_SNAPCHAT,
                CommonAttributes.NOTIFICATION_PACKAGE_WEIBO,
                CommonAttributes.NOTIFICATION_PACKAGE_TUMBLR,
                CommonAttributes.NOTIFICATION_PACKAGE_VKONTAKTE,
                CommonAttributes.NOTIFICATION_PACKAGE_PINTEREST,
                CommonAttributes.NOTIFICATION_PACKAGE_GMAIL};
        String names[] = {getString(R.string.notify_wechat),
                getString(R.string.notify_qq),
                getString(R.string.notify_facebook),
                getString(R.string.notify_skype),
                getString(R.string.notify_twitter),
                getString(R.string.notify_whatsapp),
                getString(R.string.notify_line),
                getString(R.string.notify_kakaotalk),
                getString(R.string.notify_ding),
                getString(R.string.notify_wang),
                getString(R.string.notify_instagram),
                getString(R.string.notify_linkedin),
                getString(R.string.notify_snapchat),
                getString(R.string.notify_weibo),
                getString(R.string.notify_tumblr),
                getString(R.string.notify_vkontakte),
                getString(R.string.notify_pinterest),
                getString(R.string.notify_gmail)};
        Integer icons[] = {R.mipmap.icon_wechat,
                R.mipmap.icon_qq,
                R.mipmap.icon_facebook,
                R.mipmap.icon_skype,
                R.mipmap.icon_twitter,
                R.mipmap.icon_whatsapp,
                R.mipmap.icon_line,
                R.mipmap.icon_kakaotalk,
                R.mipmap.icon_ding,
                R.mipmap.icon_wang,
                R.mipmap.icon_instagram,
                R.mipmap.icon_linkedin,
                R.mipmap.icon_snapchat,
                R.mipmap.icon_weibo,
                R.mipmap.icon_tumblr,
                R.mipmap.icon_vkontakte,
                R.mipmap.icon_pinterest,
                R.mipmap.icon_gmail};
        // Each optional block copies the three arrays into lists, appends to all of them and
        // converts back, keeping them the same length; NATEON lands at index 18, and Viber and
        // Telegram at 19 and 20, or at 18 and 19 when NATEON is absent.
        if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_REMINDER_NATEON", "false"))) {
            List<String> lsName = new ArrayList<String>(Arrays.asList(tags));
            lsName.add(CommonAttributes.NOTIFICATION_PACKAGE_NATEON);
            tags = new String[lsName.size()];
            lsName.toArray(tags);

            List<String> lsNames = new ArrayList<String>(Arrays.asList(names));
            lsNames.add(getString(R.string.notify_nateon));
            names = new String[lsNames.size()];
            lsNames.toArray(names);

            List<Integer> lsIcon = new ArrayList<Integer>(Arrays.asList(icons));
            lsIcon.add(R.mipmap.icon_nateon);
            icons = new Integer[lsIcon.size()];
            lsIcon.toArray(icons);
        }
        if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_REMINDER_VIBER_TELEGRAM", "false"))) {
            List<String> lsName = new ArrayList<String>(Arrays.asList(tags));
            lsName.add(CommonAttributes.NOTIFICATION_PACKAGE_VIBER);
            lsName.add(CommonAttributes.NOTIFICATION_PACKAGE_TELEGRAM);
            tags = new String[lsName.size()];
            lsName.toArray(tags);

            List<String> lsNames = new ArrayList<String>(Arrays.asList(names));
            lsNames.add(getString(R.string.notify_viber));
            lsNames.add(getString(R.string.notify_telegram));
            names = new String[lsNames.size()];
            lsNames.toArray(names);

            List<Integer> lsIcon = new ArrayList<Integer>(Arrays.asList(icons));
            lsIcon.add(R.mipmap.icon_viber);
            lsIcon.add(R.mipmap.icon_telegram);
            icons = new Integer[lsIcon.size()];
            lsIcon.toArray(icons);
        }

        boolean FUNCTION_NOTIFY = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NOTIFY", "false"));
        boolean FUNCTION_NEW_NOTIFY = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_NOTIFY", "false"));
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> hmNotify = new HashMap<>();
            hmNotify.put("ivIcon", icons[i]);
            hmNotify.put("tvName", names[i]);
            hmNotify.put("tvTag", tags[i]);
            // Any stored value other than "true" (case ignored), or a missing key, shows the
            // switch off.
            boolean result = Boolean.parseBoolean(iBraceletplusHelper.getRunningData(tags[i], "false"));
            hmNotify.put("sbEnable", result);
            // Indexes 0 to 7 are always shown, 8 to 14 need FUNCTION_NOTIFY, and 15 upward need
            // both flags; for example, with FUNCTION_NOTIFY true and FUNCTION_NEW_NOTIFY false, 15
            // rows appear and every appended app at index 18 or above is hidden.
            if ((i < 8 || FUNCTION_NOTIFY) && (i < 15 || FUNCTION_NEW_NOTIFY)) {
                alhmNotify.add(hmNotify);
                Log.i(TAG, "get " + tags[i] + " " + String.valueOf(result));
            }
        }
    }

    /**
     * Initializing and binding event listeners for views
     */
    private void initView() {
        // The from and to arrays pair each map key with the view id it is bound to, in the same
        // order.
        saNotify = new SimpleAdapterNotify(this, alhmNotify,
                R.layout.item_listview_notify,
                new String[]{"ivIcon", "tvName", "tvTag", "sbEnable"},
                new int[]{R.id.ivIcon, R.id.tvName, R.id.tvTag, R.id.sbEnable});
        lvNotify.setAdapter(saNotify);
        lvNotify.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {

            }
            public void onChildViewRemoved(View parent, View child) {

            }
        });
    }

    /**
     * By rewriting SimpleAdapte, view rendering is extracted and implemented.
     */
    private class SimpleAdapterNotify extends SimpleAdapter {

        public SimpleAdapterNotify(Context context,
                                   List<? extends Map<String, ?>> data, int resource,
                                   String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The returned view may be a recycled one that still carries the previous row's switch
            // listener.
            View v = super.getView(position, convertView, parent);
            boolean result = (boolean) alhmNotify.get(position).get("sbEnable");
            Switch sbEnable = (Switch) v.findViewById(R.id.sbEnable);
            // This runs before setSwitch replaces the listener, so an old listener may fire here
            // with the old tag, but its isPressed guard makes it return without storing anything.
            sbEnable.setChecked(result);
            setSwitch(v, position);
            return v;
        }
    }

    /**
     * Binding switch status event listener
     *
     * @param view
     * @param position
     */
    private void setSwitch(final View view, final int position) {
        Switch sbEnable = (Switch) view.findViewById(R.id.sbEnable);
        TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
        // The key comes from the tvTag text that the adapter has just bound for this position.
        final String tag = tvTag.getText().toString();
        sbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton toggle,
                                         boolean result) {
                // Only touch-driven changes pass; programmatic setChecked calls from getView and
                // from the dialog's Cancel button are ignored, so they do not store values or
                // broadcast again.
                if (!toggle.isPressed()) {
                    return;
                }
                final Switch sb = (Switch) toggle;
                iBraceletplusHelper.addRunningData(tag, String.valueOf(result));
                // Updating the row map keeps the switch correct when the row scrolls away and is
                // redrawn.
                alhmNotify.get(position).put("sbEnable", result);
                Log.i(TAG, "set " + tag + " " + String.valueOf(result));
                sharedPreferences.put(tag, String.valueOf(result));
                Intent intent = new Intent("keepfitACTION_NOTIFY_SETTING_CHANGED");
                sendBroadcastWithPackage(intent);

                // Only turning an app on prompts; turning one off never needs the permission.
                if (!isSysNotifyEnabled() && result) {
                    //The system notification permission has expired.
                    // The system notification permission needs to be set
                    AlertDialog alertDialog = new AlertDialog.Builder(NotifyActivity.this).setMessage(getString(R.string.permission_notify)).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // Request code 1 brings control back to onActivityResult, which
                            // repeats the permission check.
                            startActivityForResult(intent, 1);
                        }
                    }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reverts the switch, the row map, running data and
                            // preferences, then broadcasts again so listeners see the off state;
                            // this setChecked call is not a press and is skipped by the guard.
                            sb.setChecked(false);
                            alhmNotify.get(position).put("sbEnable", false);
                            iBraceletplusHelper.addRunningData(tag, String.valueOf(false));
                            sharedPreferences.put(tag, String.valueOf(false));
                            Intent intent = new Intent("keepfitACTION_NOTIFY_SETTING_CHANGED");
                            sendBroadcastWithPackage(intent);
                        }
                    }).create();

                    // A touch outside the dialog does not dismiss it, so that touch leaves the
                    // choice open.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are ignored; the check runs after any returning activity.
        if (isAppNotifyEnable() && !isSysNotifyEnabled()) {
            //The authority of the app notification is valid,
            // but the system permission has expired.
            // The system notification permission needs to be set
            resetNotificationSetting();
        }
    }

    /**
     * Wired in NotifyActivity_ViewBinding through a debouncing listener; it opens the same
     * settings screen with request code 1 so the check in onActivityResult runs on return.
     */
    @OnClick(R.id.ivSetting)
    void OnClickivSetting(View view) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, 1);
    }
}
