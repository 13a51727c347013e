/*
 * Shows the device settings tab. With no stored band it shows a scan list; picking a row, or a
 * scan result that matches a bond name and MAC, stores the device and asks the remote service to
 * connect. With a stored band it shows battery, last sync, version and feature rows. Rows are
 * shown or hidden from flags in IBraceletplusSQLiteHelper running data and the activity's
 * sharedPreferences, and user actions write those flags back, broadcast a settings change within
 * the package and call DupMainActivity.mService. A receiver registered in initView and
 * unregistered in onDestroyView keeps the screen in step with scan, battery, connection and
 * data-changed broadcasts, while up to three watch-face previews come from a dial list that is
 * cached with an expiry or fetched over HTTP.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.balysv.materialripple.MaterialRippleLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.bean.ComparatorDevice;
import com.lanratra.ibraceletplus.aigoband.camera.CameraActivity;
import com.lanratra.ibraceletplus.aigoband.camera.DecoderActivity;
import com.lanratra.ibraceletplus.aigoband.guide.GuideActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.sport.WechatSportActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmCustomActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmDrinkActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmPillActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmSedentaryInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.ContactActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.CustomWallpaperActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.DialMarketActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.ECardSimpleActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HeartrateTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.NotifyActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.QuiteModeActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SettingMoreActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.ShortVideoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SleepActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SmsRspSimpleActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ImageUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.DeviceProfile;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted by DupMainActivity and also by GuideActivity; in the guide, a successful connect calls
 * the guide's next step instead of switching this tab to the device panel.
 */
@SuppressLint("ValidFragment")
public class FragmentSetting extends BaseFragment {
    private String TAG = "FragmentSetting";

    /**
     * Inflated once per fragment instance and reused by every later onCreateView call, so bound
     * views and adapters survive view re-creation.
     */
    private View view;
    private Unbinder unbinder;

    /**
     * Shared singleton store read and written through string keys; most switch states, feature
     * flags, battery values and dial cache entries used on this screen live in its running data.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    @BindView(R.id.ivBattery)
    ImageView ivBattery;
    @BindView(R.id.pvBattery)
    ProgressView pvBattery;
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    @BindView(R.id.tvDeviceName)
    TextView tvDeviceName;
    @BindView(R.id.tvDeviceMac)
    TextView tvDeviceMac;
    @BindView(R.id.tvDeviceVersion)
    TextView tvDeviceVersion;
    @BindView(R.id.ivDisconnect)
    TextView ivDisconnect;
    @BindView(R.id.tvDeviceSync)
    TextView tvDeviceSync;
    /**
     * The three preview slots are filled in order from the first three entries of the dial list
     * and hidden again on disconnect.
     */
    @BindView(R.id.dial_img_1)
    ImageView dial_img_1;
    @BindView(R.id.dial_img_2)
    ImageView dial_img_2;
    @BindView(R.id.dial_img_3)
    ImageView dial_img_3;
    @BindView(R.id.tvOtaTitle)
    TextView tvOtaTitle;
    @BindView(R.id.tvMoreTitle)
    TextView tvMoreTitle;

    @BindView(R.id.tvMore)
    TextView tvMore;
    @BindView(R.id.tvMedicine)
    TextView tvMedicine;
    @BindView(R.id.tvSedentary)
    TextView tvSedentary;
    @BindView(R.id.tvAlarm)
    TextView tvAlarm;
    @BindView(R.id.tvCamera)
    TextView tvCamera;
    @BindView(R.id.tvCustom)
    TextView tvCustome;
    @BindView(R.id.tvFind)
    TextView tvFind;
    @BindView(R.id.tvNotify)
    TextView tvNotify;
    @BindView(R.id.lvDevice)
    ListView lvDevice;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    @BindView(R.id.llCall)
    LinearLayout llCall;
    @BindView(R.id.sCall)
    Switch sCall;
    @BindView(R.id.sMessage)
    Switch sMessage;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.mrlTime)
    RelativeLayout mrlTime;
    @BindView(R.id.mrlLost)
    MaterialRippleLayout mrlLost;
    @BindView(R.id.rlWechat)
    RelativeLayout rlWechat;
    @BindView(R.id.ivScanQr)
    ImageView ivScanQr;
    @BindView(R.id.llContact)
    LinearLayout llContact;
    @BindView(R.id.llSearch)
    LinearLayout llSearch;
    @BindView(R.id.llDevice)
    LinearLayout llDevice;
    @BindView(R.id.llDeviceSearch)
    LinearLayout llDeviceSearch;
    @BindView(R.id.llFindDevice)
    LinearLayout llFindDevice;
    @BindView(R.id.llSavingPower)
    LinearLayout llSavingPower;
    @BindView(R.id.llDial)
    LinearLayout llDial;
    @BindView(R.id.llNotify)
    LinearLayout llNotify;
    @BindView(R.id.llSms)
    LinearLayout llSms;
    @BindView(R.id.llAlarm)
    LinearLayout llAlarm;
    @BindView(R.id.llSedentary)
    LinearLayout llSedentary;
    @BindView(R.id.llSettingMore)
    LinearLayout llSettingMore;
    @BindView(R.id.rlWallpaper)
    RelativeLayout rlWallpaper;
    @BindView(R.id.rlCustomAlarm)
    RelativeLayout rlCustomAlarm;
    @BindView(R.id.rlECard)
    RelativeLayout rlECard;
    @BindView(R.id.rlSmsRsp)
    RelativeLayout rlSmsRsp;

    @BindView(R.id.sbHand)
    Switch sbHand;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.llHint)
    LinearLayout llHint;
    @BindView(R.id.sLost)
    Switch sLost;
    @BindView(R.id.ivMoreRedPoint)
    ImageView ivMoreRedPoint;
    @BindView(R.id.ivOtaRedPoint)
    ImageView ivOtaRedPoint;
    @BindView(R.id.sMusic)
    Switch sMusic;
    @BindView(R.id.rlShortVideoTitle)
    RelativeLayout rlShortVideoTitle;
    @BindView(R.id.llReminder)
    LinearLayout llReminder;
    @BindView(R.id.llSettingMoreContent)
    LinearLayout llSettingMoreContent;

    private DupMainActivity dupMainActivity;

    /**
     * The selected or stored band. It is loaded in initView, replaced by a new item on a list
     * click or a matching scan result, and set to null by disconnectDevice and when a scan starts.
     * Dial lookups build their storage keys from its address.
     */
    private BleDeviceItem device;
    /**
     * When both are non-empty, the scan receiver stops filling the list and instead auto-connects
     * to the one result whose name and colon-free MAC match them. startSearch overwrites both on
     * every call; the search icon passes empty strings.
     */
    private String bondDeviceName = "", bondDeviceMac = "";

    /**
     * Whether the battery percentage and the charging icon are shown. It is refreshed from
     * sharedPreferences in initDevice and updateControll, and read by the battery and connection
     * broadcasts.
     */
    private boolean bShowBatteryData = false;

    /**
     * Parses a dial list JSON, either from the network or, when isLocal is set, from the cache,
     * and fills the preview slots. Only a network result is written back with an expiry of now
     * plus the expire field in seconds, so replaying the cache never extends its own lifetime. The
     * Handler is built during field setup, so it uses the looper of the thread creating the
     * fragment.
     */
    private Handler checkDialServerInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String server = bundle.getString("result");

            Log.i(TAG, "checkDialServerInfoHandler handleMessage");
            boolean isLocal = bundle.getBoolean("isLocal", false);

            // The device comes from the activity's bleDeviceItem, not this fragment's device
            // field, so the product id follows whatever the activity holds.
            BleDeviceItem bleDeviceItem = dupMainActivity.bleDeviceItem;
            try {
                String nickname = bleDeviceItem.getNickname();
                String productId = "";
                // Only a nickname longer than 8 characters gives a product id, its first 8
                // characters; for example ABCDEFGH1234 gives ABCDEFGH. A nickname of exactly 8
                // characters, or null, leaves the id empty, and the top-level JSON is used.
                if (nickname != null && nickname.length() > 8) {
                    productId = nickname.substring(0, 8);
                }

                // An empty reply from checkDialServerInfo cannot be parsed, so the constructor
                // throws and the outer catch only logs it. In that case nothing is stored and the
                // slots stay as they were.
                JSONObject json = new JSONObject(server);
                if (!isLocal) {
                    int expireUnix = json.getInt("expire");
                    // Expiry is absolute, in seconds: with expire 3600 read at now 1000 the stored
                    // value is 4600, which initView later compares with the current time.
                    long unixminus = System.currentTimeMillis() / 1000 + (long) expireUnix;
                    iBraceletplusHelper.addRunningData("DIALMARKET_EXPIRE_TIMESTAMP", String.valueOf(unixminus));

                    iBraceletplusHelper.addRunningData("DIALMARKET_JSON", server);
                }

                // A list may be keyed by product id. When the 8-character id is a top-level key,
                // its object replaces the whole JSON; otherwise the top level is read directly. A
                // failure here is only logged and keeps the top-level object.
                if (productId.length() == 8) {
                    try {
                        if (json.has(productId)) {
                            json = json.getJSONObject(productId);
                        }
                    } catch (Exception e) {
                        saveLog("checkDialServerInfoHandler failed" + e.getMessage());
                    }
                }

                // Both domain and daillist are required. A missing key throws, and the catch below
                // logs it before any slot changes.
                String domain = json.getString("domain");
                JSONArray jsonDailList = json.getJSONArray("daillist");

                ImageView[] ivDail = {dial_img_1, dial_img_2, dial_img_3};
                // At most three entries are used even when the list is longer. With fewer entries,
                // the later slots keep whatever they showed before.
                for (int i = 0; i < jsonDailList.length() && i < 3; i++) {
                    JSONObject obj = (JSONObject) jsonDailList.get(i);
                    String dailImgUrl = obj.getString("image");

                    // The image name doubles as the cache file name, with a .pmg suffix under the
                    // dial image folder. DownLoadImageTask saves under the same name, so a later
                    // visit decodes the file instead of downloading it again.
                    String filePath = SysUtil.createSDCardDir(dupMainActivity, "/JYouPro/dailimgs") + "/" + dailImgUrl + ".pmg";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // The placeholder is shown while the download runs. The download address
                        // is the domain joined directly to the image name, with no separator
                        // added.
                        ivDail[i].setImageResource(R.mipmap.dial_default);
                        new DownLoadImageTask(ivDail[i], dailImgUrl + ".pmg").execute(domain + obj.getString("image"));
                    } else {
                        Bitmap bm = BitmapFactory.decodeFile(filePath);
                        // A cached file that fails to decode leaves the slot unchanged, and
                        // because the file exists no new download is started.
                        if (bm != null) {
                            ivDail[i].setImageBitmap(bm);
                            changeImageState(ivDail[i], true);
                        }
                    }
                }
            } catch (Exception e) {
                saveLog("checkDialServerInfoHandler failed" + e.getMessage());
            } finally {

            }
            return true;
        }
    });

    /**
     * Synchronous variant of checkTask: it makes the HTTP request on whatever thread runs it, then
     * sends the result to the handler without isLocal, so the handler stores it with a fresh
     * expiry. It does network I/O, which Android does not allow on the main thread.
     */
    private Runnable checkDialServerInfoRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "checkDialServerInfoRunnable in fragment settings");
            // Keys are per device address; "default" stands in for each part not yet stored. The
            // two parts are concatenated into a single path segment, for example defaultdefault
            // when neither is known.
            String dialProductType = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTTYPE-" + device.getBleDeviceAddress(), "default");
            String dialProductId = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTID-" + device.getBleDeviceAddress(), "default");
            String serverReturn = checkDialServerInfo(dialProductType + dialProductId);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", serverReturn);

            msg.setData(bundle);
            checkDialServerInfoHandler.sendMessage(msg);
        }
    };


    /**
     * Milliseconds that checkTask waits before handing its result to the handler on the main
     * looper.
     */
    protected int delay_show_ui_timeout = 50;

    /**
     * The single receiver instance, registered in initView and unregistered in onDestroyView, so
     * the two calls must stay paired.
     */
    private private_boradcast br = new private_boradcast();

    /**
     * Backing rows for the scan list. Each row map holds the SimpleAdapter keys plus ver, cid,
     * did, bindFlag and bindState, which a list click copies into a new BleDeviceItem.
     */
    private ArrayList<HashMap<String, Object>> alhmDevice = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter saDevice;

    /**
     * Address for which a dial-info change last started a fetch. It is cleared on disconnect, so
     * the next change for any device fetches again.
     */
    private String currentMacid = "";


    /**
     * Runtime permissions needed to scan and connect; requested together by requestBlePermission,
     * which needs all of them granted before scanning.
     */
    public static final String[] MIN_BLUETOOTH = new String[]{
            Permission.BLUETOOTH_SCAN,
            Permission.BLUETOOTH_CONNECT,
    };

    /**
     * Permissions requested together when the call alert switch is turned on; only a full grant
     * stores the enabled state.
     */
    public static final String[] CALLLOG = new String[]{
            Permission.READ_CALL_LOG,
            Permission.ANSWER_PHONE_CALLS,
            Permission.READ_PHONE_STATE,
            Permission.READ_CONTACTS,
    };

    /**
     * The view is inflated only on the first call. On later calls it is detached from its old
     * parent before being returned, because a view that still has a parent cannot be attached to a
     * new container. ButterKnife is bound again each time, matching the unbind in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tabhost_setting, null);
        }
        ViewGroup gp = (ViewGroup) view.getParent();
        if (gp != null) {
            gp.removeView(view);
        }

        unbinder = ButterKnife.bind(this, view);
        setStatusMain();

        // GuideActivity hosts this fragment too; there it works with the main screen that opened the guide.
        dupMainActivity = getActivity() instanceof DupMainActivity ? (DupMainActivity) getActivity() : DupMainActivity.instance;
        // initView reads dupMainActivity, both through initDevice and through the dial handler, so
        // the activity must be assigned before this call.
        initView();

        return view;
    }

    /**
     * Stops any running scan and unregisters the receiver before unbinding views. The next
     * initView registers it again, so dropping the unregister would stack one more receiver for
     * every view creation.
     */
    @Override
    public void onDestroyView() {
        OnClickbStop();
        getActivity().unregisterReceiver(br);

        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Only request code 1000 is handled. When READ_CALL_LOG is among the granted results,
     * in-package listeners get a permission broadcast; denied results and other codes send
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_CALL_LOG)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent("keepfitACTION_NOTIFY_PERMISSION");
                        intent.putExtra("permission", Manifest.permission.READ_CALL_LOG);
                        sendBroadcastWithPackage(intent);
                    }
                }
            }
        }
    }

    /**
     * Set while code changes sCall, sMessage or sMusic. setChecked still fires the listeners, but
     * with this flag set, the call switch skips its permission flow and just stores the state.
     */
    private boolean bInitControll = false;

    /**
     * When the user turns the switch on, the permission flow starts, and the enabled state is
     * stored only after a full grant in requestCallLogPermission. Turning it off, or any change
     * made while bInitControll is set, stores the new state at once through updateCallState.
     */
    @OnCheckedChanged(R.id.sCall)
    void OnCheckedChangedsCall(CompoundButton button, boolean checked) {
        if (checked && !bInitControll) {
            // When CheckUtil.hasPermission reports true for all four permissions, the request runs
            // straight away; otherwise an explanation dialog comes first. In both cases the same
            // XXPermissions request decides the outcome.
            if (CheckUtil.hasPermission(getContext(), "", Manifest.permission.READ_CALL_LOG, 0)
                    && CheckUtil.hasPermission(getContext(), "", Manifest.permission.ANSWER_PHONE_CALLS, 0)
                    && CheckUtil.hasPermission(getContext(), "", Manifest.permission.READ_PHONE_STATE, 0)
                    && CheckUtil.hasPermission(getContext(), "", Manifest.permission.READ_CONTACTS, 0)) {

                try {
                    requestCallLogPermission();
                } catch (Exception e) {

                }


            } else {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.permission_ble_scan)
                        .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cancelling broadcasts SMS_STATE with type 0 and state false. The
                                // receiver then unchecks sCall under bInitControll; the listener
                                // sees false and stores the off state through updateCallState.
                                Intent intent = new Intent("keepfitACTION_NOTIFY_SMS_STATE");
                                intent.putExtra("type", 0);
                                intent.putExtra("state", false);
                                sendBroadcastWithPackage(intent);
                            }
                        })
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    requestCallLogPermission();
                                } catch (Exception e) {

                                }

                            }
                        })
                        .show();
            }
        } else {
            updateCallState(checked);
        }
    }


    /**
     * Requests READ_CALL_LOG plus the CALLLOG set in a single XXPermissions call. A partial grant
     * shows a toast and stores nothing, so the switch stays on without the enabled state being
     * saved.
     */
    private void requestCallLogPermission() {
        XXPermissions.with(this)
                .permission(Permission.READ_CALL_LOG)
                .permission(CALLLOG)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            toast(getString(R.string.permission_not_all_granted));
                            return;
                        }

                        updateCallState(true);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // On denial the off state is stored first, then the switch is unchecked
                        // under bInitControll. The listener sees false and calls
                        // updateCallState(false) again through its else branch.
                        updateCallState(false);

                        bInitControll = true;
                        sCall.setChecked(false);
                        bInitControll = false;

                        // A permanent denial opens the system permission page for this app; a
                        // plain denial only shows a toast.
                        if (never) {
                            toast(getString(R.string.permission_all_denied_forever));
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                        } else {
                            toast(getString(R.string.permission_all_denied));
                        }
                    }
                });

    }

    /**
     * Stores the call flag in both stores and broadcasts the change. It then builds a complete
     * DeviceProfile and sends it with setOption followed by setDeviceInfo. The quiet-mode values
     * come from the first type-0 alarm record of the stored device, and the calling and
     * short-video flags come from running data.
     */
    private void updateCallState(boolean enable) {
        iBraceletplusHelper.addRunningData("Enable_New_Call", String.valueOf(enable));
        dupMainActivity.sharedPreferences.put("Enable_New_Call", String.valueOf(enable));

        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SETTING_CHANGED"));

        Intent intent = new Intent("keepfitACTION_NOTIFY_PERMISSION");
        intent.putExtra("permission", Manifest.permission.READ_CALL_LOG);
        // This overload sets the package explicitly; with this argument it targets the same
        // package as the single-argument overload.
        sendBroadcastWithPackage(intent, "com.lanratra.ibraceletplus.aigoband");

        String macId = getMacid();
        // With no type-0 record for this MAC, the defaults are: quiet mode off from 22:00 to
        // 08:00, with snooze and snooze_repeat both 1, which become vibrate and light on below.
        ArrayList<AlarmInfoItem> list = iBraceletplusHelper.queryAlarmInfos(0, macId);
        AlarmInfoItem alarmInfo = new AlarmInfoItem();
        if (list.size() > 0) {
            alarmInfo = list.get(0);
        } else {
            alarmInfo.setEnable(0);
            alarmInfo.setStarthour(22);
            alarmInfo.setStartminute(0);
            alarmInfo.setEndhour(8);
            alarmInfo.setEndminute(0);
            alarmInfo.setSnooze(1);
            alarmInfo.setSnooze_repeat(1);
        }

        DeviceProfile deviceProfile = new DeviceProfile();
        // An integer field becomes true only when it is exactly 1; 0, 2 or any other value gives
        // false.
        deviceProfile.setEnableQuite(alarmInfo.getEnable() == 1 ? true : false);
        deviceProfile.setQuiteStartHour(alarmInfo.getStarthour());
        deviceProfile.setQuiteStartMin(alarmInfo.getStartminute());
        deviceProfile.setQuiteEndHour(alarmInfo.getEndhour());
        deviceProfile.setQuiteEndMin(alarmInfo.getEndminute());
        deviceProfile.setEnableVibrate(alarmInfo.getSnooze() == 1 ? true : false);
        deviceProfile.setEnableLight(alarmInfo.getSnooze_repeat() == 1 ? true : false);

        // Read back from running data, so the profile carries the value written at the top of this
        // method.
        deviceProfile.setEnableCalling(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("Enable_New_Call", "false")));
        deviceProfile.setEnableShortVideo(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ALWAYS", "false")));

        BleClientOption bleClientOption = new BleClientOption(null, deviceProfile, null);

        // A null mService throws NullPointerException, which is caught here. The stored flags and
        // the broadcasts above stay in effect even though nothing reaches the band.
        try {
            DupMainActivity.mService.setOption(bleClientOption);
            DupMainActivity.mService.setDeviceInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the music flag in both stores, lets the activity re-check notification access, then
     * broadcasts the settings change. updateControll's programmatic setChecked also lands here
     * whenever the stored value differs from the switch.
     */
    @OnCheckedChanged(R.id.sMusic)
    void OnCheckedChangedsMusic(CompoundButton button, boolean checked) {
        iBraceletplusHelper.addRunningData("P_ENABLE_MUSIC", String.valueOf(checked));

        dupMainActivity.sharedPreferences.put("P_ENABLE_MUSIC", String.valueOf(checked));
        dupMainActivity.checkNotificationPermission();
        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SETTING_CHANGED"));
    }

    /**
     * Returns the stored device's address, or "" when no device is stored. It is used as a key
     * suffix, so without a device the lost flag is read and written under the bare key.
     */
    public String getMacid() {
        String macId = "";
        BleDeviceItem item = iBraceletplusHelper.getBleDeviceInfo();
        if (item != null) {
            macId = item.getBleDeviceAddress();
        }

        return macId;
    }

    /**
     * Same flow as the music switch, for the SMS alert flag Enable_New_Sms.
     */
    @OnCheckedChanged(R.id.sMessage)
    void OnCheckedChangedsMessage(CompoundButton button, boolean checked) {
        iBraceletplusHelper.addRunningData("Enable_New_Sms", String.valueOf(checked));

        dupMainActivity.sharedPreferences.put("Enable_New_Sms", String.valueOf(checked));
        dupMainActivity.checkNotificationPermission();
        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SETTING_CHANGED"));
    }


    /**
     * Limits the broadcast to this app's package. When dupMainActivity is null, the intent is
     * silently dropped.
     */
    public void sendBroadcastWithPackage(Intent intent) {
        intent.setPackage("com.lanratra.ibraceletplus.aigoband");
        if (dupMainActivity != null) {
            dupMainActivity.sendBroadcast(intent);
        }
    }

    /**
     * Same as above, but the caller chooses the target package.
     */
    public void sendBroadcastWithPackage(Intent intent, String packagename) {
        intent.setPackage(packagename);
        if (dupMainActivity != null) {
            dupMainActivity.sendBroadcast(intent);
        }
    }

    @OnClick(2131296745)
    void OnClicktvDialMarket(View view) {
        startActivity(new Intent(getActivity(), DialMarketActivity.class));
    }

    @OnClick(R.id.tvDialCustom)
    void OnClicktvDialCustom(View view) {
        startActivity(new Intent(getActivity(), CustomWallpaperActivity.class));
    }

    @OnClick(R.id.tvNotify)
    void OnClicktvNotify() {
        startActivity(new Intent(getActivity(), NotifyActivity.class));
    }

    @OnClick(R.id.tvContact)
    void OnClicktvContact(View view) {
        startActivity(new Intent(getActivity(), ContactActivity.class));
    }

    @OnClick(R.id.tvAlarmn)
    void OnClicktvAlarmn(View view) {
        startActivity(new Intent(getActivity(), AlarmClockActivity.class));
    }

    @OnClick(R.id.tvSedentary)
    void OnClicktvSedentary(View view) {
        startActivity(new Intent(getActivity(), AlarmSedentaryInfoActivity.class));
    }

    @OnClick(R.id.tvMedicine)
    void OnClicktvMedicine(View view) {
        startActivity(new Intent(getActivity(), AlarmPillActivity.class));
    }

    @OnClick(R.id.tvCustom)
    void OnClicktvCustom(View view) {
        startActivity(new Intent(getActivity(), AlarmCustomActivity.class));
    }

    @OnClick(R.id.tvDrink)
    void OnClicktvDrink(View view) {
        startActivity(new Intent(getActivity(), AlarmDrinkActivity.class));
    }

    @OnClick(R.id.tvCamera)
    void OnClicktvCamera() {
        // Opens the camera only when CheckUtil.checkPermission returns true. The notifyBle extra
        // is passed as true.
        if (CheckUtil.checkPermission(getActivity(), "", Manifest.permission.CAMERA, 0)) {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("notifyBle", true);
            startActivity(intent);
        }
    }


    @OnClick(R.id.tvECard)
    void OnClicktvECard() {
        startActivity(new Intent(getActivity(), ECardSimpleActivity.class));
    }

    @OnClick(R.id.tvSmsRsp)
    void OnClicktvSmsRsp() {
        startActivity(new Intent(getActivity(), SmsRspSimpleActivity.class));
    }

    @OnClick(R.id.tvMore)
    void OnClicktvMore() {
        startActivity(new Intent(getActivity(), SettingMoreActivity.class));
    }

    /**
     * Bind flag "0001" on a connected band: after confirmation, an unbind request goes to the
     * service, and local cleanup waits for the UNBOND_ACK broadcast. Flag "0001" on a band that is
     * not connected: cleanup runs at once with no dialog. Any other flag, or no device: cleanup
     * runs after confirmation.
     */
    @OnClick(R.id.ivDisconnect)
    void OnClickivDisconnect() {
        if (device != null && device.getBindFlag() != null && device.getBindFlag().equalsIgnoreCase("0001")) {
            try {
                if (DupMainActivity.mService != null && DupMainActivity.mService.isConnectBt()) {
                    new DialogPicker(getActivity()).showDialog(getString(R.string.device_unbind), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                saveLog("OnClickivDisconnect setBindedInfo to unbond.");
                                // Nothing local changes here. The receiver's UNBOND_ACK case runs
                                // disconnectDeviceBatch one second after the acknowledgement
                                // arrives.
                                DupMainActivity.mService.setBindedInfo(5,0,1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    }, true);
                } else {
                    saveLog("OnClickivDisconnect disconnectDeviceBatch when not connect bt.");
                    disconnectDeviceBatch();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            new DialogPicker(getActivity()).showDialog(getString(R.string.device_unbind), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    saveLog("OnClickivDisconnect disconnectDeviceBatch.");
                    disconnectDeviceBatch();
                }
            }, true);
        }
    }

    /**
     * Full local teardown: forget the device, set the OTA indicator to disabled in storage and on
     * screen, tell listeners OTA is off, and store sync as not running when the activity is
     * present.
     */
    private void disconnectDeviceBatch() {
        disconnectDevice();
        iBraceletplusHelper.addRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_DISABLE");
        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_DEVICE_OTA_DISABLE"));
        initOtaIndicator();
        if (dupMainActivity != null) {
            dupMainActivity.bSync = false;
            saveServiceSyncState(dupMainActivity.bSync);
        }
    }

    /**
     * Stores the sync state as "1" or "0" under keepfit.SYNC_PROCESSING.
     */
    private void saveServiceSyncState(boolean bSync) {
        if (bSync) {
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "1");
        } else {
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "0");
        }
    }

    /**
     * Removes the system pairing for d. On API 31 and higher, without BLUETOOTH_CONNECT, it only
     * logs and returns. Nothing runs when dupMainActivity is null.
     */
    private void dicconnect(BluetoothDevice d) {
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (dupMainActivity != null) {
                if (ActivityCompat.checkSelfPermission(dupMainActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    saveLog("Manifest.permission.BLUETOOTH_CONNECT not granted.");
                    return;
                }
            }
        }

        if (dupMainActivity != null) {
            saveLog("call removeBoundDeviceAPI.");
            SysUtil.removeBoundDeviceAPI(getContext(), d);
        }
    }

    /**
     * Order matters: the stored device row is deleted first, and the address is read before device
     * is set to null because the delayed unpair step needs it. Any exception jumps to the catch
     * blocks and skips the steps after it.
     */
    private void disconnectDevice() {
        try {
            iBraceletplusHelper.deleteDeviceInfoData();

            String macAddress = device.getBleDeviceAddress();
            device = null;

            currentMacid = "";

            iBraceletplusHelper.addRunningData("P_LAST_TIME_DATA", "0");

            // Clearing the activity's MAC and hiding the three previews brings the screen in line
            // with having no device.
            dupMainActivity.setMacid("");
            changeImageState(dial_img_1, false);
            changeImageState(dial_img_2, false);
            changeImageState(dial_img_3, false);

            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_BATTERY_DATA", String.valueOf(false));
            dupMainActivity.sharedPreferences.put("FUNCTION_SHOW_BATTERY_DATA", String.valueOf(false));

            // Asks the service to drop the link. A RemoteException, or a null service, skips
            // initSearch and the delayed unpair step below.
            DupMainActivity.mService.disconnectBt(true);

            initSearch();

            // A classic Bluetooth MAC may be stored under the BLE address. When only the default
            // 00:00:00:00:00:00 comes back, the BLE address itself is unpaired.
            String deviceBtMac = iBraceletplusHelper.getRunningData("P_DEVICE_BT_MAC" + macAddress, "00:00:00:00:00:00");
            saveLog("disconnectDevice mac: " + deviceBtMac);
            // Unpairing runs two seconds after the disconnect request. new Handler() uses the
            // calling thread's looper, which is the main thread when a click or broadcast lands
            // here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    BluetoothDevice d = null;

                    if (deviceBtMac.equalsIgnoreCase("00:00:00:00:00:00")) {
                        d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
                    } else {
                        d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceBtMac);
                    }

                    dicconnect(d);
                }
            }, 2 * 1000);


        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the three slots keep their place in the layout.
     */
    private void changeImageState(ImageView imageView, boolean state) {
        if (state) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every onCreateView. It picks the search or device panel from the stored device,
     * registers the receiver, fills the dial previews from cache or network, and sets the OTA
     * dots.
     */
    @SuppressLint("SdCardPath")
    private void initView() {
        tvBattery.setTypeface(ViewUtil.getTypeface(getActivity()));

        // The helper's stored device; an empty address is treated as no device and opens the
        // search panel.
        device = iBraceletplusHelper.getBleDeviceInfo();

        // Maps the five row keys to the views of item_listview_device. The ver, cid, did and bind
        // keys travel in the same maps but are not displayed.
        saDevice = new SimpleAdapter(getActivity(), alhmDevice, R.layout.item_listview_device,
                new String[]{"ivSignal", "tvRssi", "tvName", "tvMac", "ivConnect"},
                new int[]{R.id.ivSignal, R.id.tvRssi, R.id.tvName, R.id.tvMac, R.id.ivConnect});

        if (device.getBleDeviceAddress().isEmpty()) {
            initSearch();
        } else {
            // Only the device path checks the Bluetooth state here; the search path checks it
            // later in startSearch.
            CheckUtil.checkBluetooth(getActivity(), getString(R.string.state_ble_stack_error));
            initDevice(device);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitSCANDEVICEDATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_DEVICE_FIRMWARE_VERSION");
        filter.addAction("keepfitBATTERYDATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END");
        filter.addAction("keepfitACTION_NOTIFY_CHECK_CRC");
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        filter.addAction("keepfitFUNCTION_CHANGED");

        filter.addAction("keepfitDEVICE_DIALINFO_CHANGED");

        filter.addAction("keepfitACTION_NOTIFY_CONTACT_CHANGED");
        filter.addAction("keepfitACTION_NOTIFY_UNBOND_ACK");
        filter.addAction("keepfitACTION_NOTIFY_SMSRSP_CHANGED");
        filter.addAction("keepfitACTION_NOTIFY_ECARD_CHANGED");

        filter.addAction("keepfitACTION_NOTIFY_DEVICE_OTA_ENABLE");
        filter.addAction("keepfitACTION_NOTIFY_SMS_STATE");
        // Only this app's broadcasts: RECEIVER_NOT_EXPORTED from API 33, the app's own permission before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(br, filter, CommonAttributes.RECEIVER_PERMISSION, null);
        }

        // The cache is used only while now, in seconds, is at most the stored expiry and a JSON
        // string exists. For example, with expiry 4600, now 4500 replays the cache with isLocal
        // and now 4700 starts a fetch. A missing expiry reads as 0, which always forces a fetch.
        long timestamp = System.currentTimeMillis() / 1000;
        long unixMinus = Long.parseLong(iBraceletplusHelper.getRunningData("DIALMARKET_EXPIRE_TIMESTAMP", "0"));
        String json = iBraceletplusHelper.getRunningData("DIALMARKET_JSON", "");
        if (timestamp <= unixMinus && !json.isEmpty()) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", json);
            bundle.putBoolean("isLocal", true);

            msg.setData(bundle);
            checkDialServerInfoHandler.sendMessage(msg);
        } else {
            checkDialServerInfoTask();
        }

        initOtaIndicator();
    }

    /**
     * Both red dots are shown only for the enable value, compared without case. A missing key
     * reads as disabled.
     */
    private void initOtaIndicator() {
        // Show ota indicator if needed.
        String otaIndicator = iBraceletplusHelper.getRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_DISABLE");
        if (otaIndicator.equalsIgnoreCase("P_OTA_INDICATOR_ENABLE")) {
            ivMoreRedPoint.setVisibility(View.VISIBLE);
            ivOtaRedPoint.setVisibility(View.VISIBLE);
        } else {
            ivMoreRedPoint.setVisibility(View.INVISIBLE);
            ivOtaRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-reads the OTA flag on every resume, so a value stored while the tab was in the background
     * shows up.
     */
    @Override
    public void onResume() {
        super.onResume();

        initOtaIndicator();
    }

    /**
     * Builds the dial list address from the combined product string, POSTs with no body, and
     * returns the response body as text. Any failure returns "", which the handler then cannot
     * parse and only logs.
     */
    private String checkDialServerInfo(String productDialParams) {
        try {
            String url = String.format("http://download.vendor.example/apps/smartband/keepfit/dialinfo/%1$s/dail.json", new Object[]{productDialParams});
            Log.i(TAG, "checkDialServerInfo url : " + url);
            HttpPost httpPost = new HttpPost(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts checkTask; its result reaches checkDialServerInfoHandler on the main thread after a
     * short delay.
     */
    public void checkDialServerInfoTask() {
        Log.i(TAG, "checkDialServerInfoTask start");
        new checkTask().execute();
    }

    // Fetches the dial list in the background, then hands it to the handler after a short delay.
    private class checkTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Written on the worker thread and read in the delayed runnable. doInBackground returns
         * null, so the reply travels through this field instead of the AsyncTask result.
         */
        protected String result;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Log.i(TAG, "checkDialServerInfoTask checkTask doInBackground");
                // An exception while building the keys, for example when device is null, leaves
                // result null and is only logged.
                String dialProductType = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTTYPE-" + device.getBleDeviceAddress(), "default");
                String dialProductId = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTID-" + device.getBleDeviceAddress(), "default");
                this.result = checkDialServerInfo(dialProductType + dialProductId);
            } catch (Exception e) {
                saveLog("checkTask failed" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String auth_code) {
            super.onPostExecute(auth_code);
            saveLog("checkDialServerInfoTask checkTask onPostExecute");
            // Posts on the main looper after delay_show_ui_timeout milliseconds. The message has
            // no isLocal flag, so the handler stores this result with a new expiry.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);

                    msg.setData(bundle);
                    checkDialServerInfoHandler.sendMessage(msg);
                }
            }, delay_show_ui_timeout);

        }
    }


    /**
     * Downloads one preview image and shows it. It then saves the image under the dial image
     * folder and shows the copy read back from disk.
     */
    @SuppressLint("SdCardPath")
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        String filename;

        public DownLoadImageTask(ImageView imageView, String filename) {
            this.imageView = imageView;
            this.filename = filename;
        }

        /*
                doInBackground(Params... params)
                    Override this method to perform a computation on a background thread.
                 */
        protected Bitmap doInBackground(String... urls) {
            Date currentData = new Date();
            // A millisecond timestamp is appended as the t query parameter, so each request
            // address differs, for example image?t=12345.
            String urlOfImage = urls[0] + "?t=" + String.valueOf(currentData.getTime());
            saveLog("DownLoadImageTask url:" + urlOfImage);

            Bitmap bm = null;
            try {
                URL aURL = new URL(urlOfImage);
                // try-with-resources closes the stream. Any failure leaves bm null; it is logged
                // and null is still returned.
                try (InputStream is = aURL.openStream()) {
                    bm = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) { // Catch the download exception
                saveLog("DownLoadImageTask failed" + e.getMessage());
            }
            return bm;
        }

        /*
         onPostExecute(Result result)
             Runs on the UI thread after doInBackground(Params...).
          */
        protected void onPostExecute(Bitmap result) {
            saveLog("DownLoadImageTask completed.");
            // The downloaded bitmap is shown first. If the name check below fails, it stays on
            // screen but is not cached, so the next visit downloads it again.
            if (imageView != null) {
                changeImageState(imageView, true);
                imageView.setImageBitmap(result);

                String imageDir = SysUtil.createSDCardDir(dupMainActivity, "/JYouPro/dailimgs");
                // The name comes from the dial list: a file outside the image folder is not written.
                if (!DupMainActivity.isInsideDir(imageDir, filename)) {
                    saveLog("DownLoadImageTask invalid file name: " + filename);
                    return;
                }
                String filePath = imageDir + "/" + filename;
                // The saved file is decoded and shown again, so the slot displays exactly what a
                // later visit will load from the cache.
                ImageUtil.saveBitmap(result, filePath);
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                imageView.setImageBitmap(bm);

                saveLog("DownLoadImageTask update image.");
            }
        }
    }

    /**
     * Switches to the device panel and fills name, MAC, battery, last sync and version from stored
     * values, then applies switch states and row visibility through updateControll.
     */
    private void initDevice(BleDeviceItem device) {
        llDevice.setVisibility(View.VISIBLE);

        llDeviceSearch.setVisibility(View.GONE);
        ivDisconnect.setVisibility(View.VISIBLE);

        tvDeviceName.setText(device.getBleDeviceName());
        tvDeviceMac.setText(getString(R.string.device_mac) + ": " + device.getBleDeviceAddress());

        // A cur_ble_state of 2 is treated as connected. Any other value, including a missing key
        // read as 0, shows the disconnected icon, empty progress and a hidden percentage.
        if (Integer.parseInt(iBraceletplusHelper.getRunningData("cur_ble_state", "0")) != 2) {
            saveLog("initDevice disconnect state.");
            pvBattery.setProgress(0, 0, 0);
            ivBattery.setImageResource(R.mipmap.icon_disconnect);

            saveLog("initDevice update disconnect image");
            tvBattery.setVisibility(View.INVISIBLE);
        } else {
            saveLog("initDevice connect state.");
            int battery = Integer.valueOf(iBraceletplusHelper.getRunningData("P_TEMP_BATTERY" + device.getBleDeviceAddress(), "0"));
            int batteryState = Integer.valueOf(iBraceletplusHelper.getRunningData("P_TEMP_BATTERY_STATE" + device.getBleDeviceAddress(), "0"));
            bShowBatteryData = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_SHOW_BATTERY_DATA", "false"));
            // The percentage is scaled to 0 to 360 for the progress view. For example, 75 gives
            // 270, and 33 gives 118 after integer division.
            pvBattery.setProgress(0, battery * 360 / 100, 0);
            saveLog("initDevice : battery = " + battery + ", state = " + batteryState);
            // The charging icon needs both the show-battery flag and a battery state of 1;
            // otherwise the plain battery icon is shown.
            if (bShowBatteryData && batteryState == 1) {
                saveLog("initDevice update charging image");
                ivBattery.setImageResource(R.mipmap.icon_battery_charging);
            } else {
                saveLog("initDevice set battery image");
                ivBattery.setImageResource(R.mipmap.icon_battery);
            }
            tvBattery.setText(String.valueOf(battery) + "%");

            tvBattery.setVisibility(bShowBatteryData ? View.VISIBLE : View.INVISIBLE);
        }

        // Stored in seconds and multiplied by 1000 for Date. A missing value gives 0, which
        // displays the epoch start.
        long lastTime = Long.parseLong(iBraceletplusHelper.getRunningData("P_LAST_TIME_SYNC" + device.getBleDeviceAddress(), "0"));

        Date date = new Date(lastTime * 1000);
        tvDeviceSync.setText(getActivity().getString(R.string.device_sync) + ": " + DateUtil.getDateString(date, 1, 4));

        String verStr = "";
        // Only a 12-character nickname yields a version: its last four characters, so ABCDEFGH1234
        // shows 1234. Any other nickname leaves the version empty.
        if (device.getNickname() != null && device.getNickname().length() == 12) {
            verStr = device.getNickname().substring(device.getNickname().length() - 4, device.getNickname().length());
        }

        tvDeviceVersion.setText(getString(R.string.device_version) + ": " + verStr);

        updateControll();
    }

    @OnClick(2131297231)
    void OnClicktvQuite() {
        startActivity(new Intent(dupMainActivity, QuiteModeActivity.class));
    }

    @OnClick(2131297222)
    void OnClicktvOta() {
        startActivity(new Intent(dupMainActivity, OtaActivity.class));
    }

    /**
     * Reapplies switch states and row visibility from stored flags. It is called from initDevice
     * and on function-changed and connection broadcasts. FUNCTION_HIDE_* keys in sharedPreferences
     * hide a row when true, while FUNCTION_* keys in running data show a row when true.
     */
    private void updateControll() {
        // The listeners still fire whenever a stored value differs from the switch. With sCall
        // turning on, that goes through updateCallState and resends the device profile without
        // asking for permissions.
        bInitControll = true;
        sCall.setChecked(Boolean.valueOf(iBraceletplusHelper.getRunningData("Enable_New_Call", "false")));
        sMessage.setChecked(Boolean.valueOf(iBraceletplusHelper.getRunningData("Enable_New_Sms", "false")));
        sMusic.setChecked(Boolean.valueOf(iBraceletplusHelper.getRunningData("P_ENABLE_MUSIC", "false")));
        bInitControll = false;

        boolean bChatGpt = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_SHOW_CHATGPT", "false"));
        llCall.setVisibility(Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_CALL", "false")) ? View.GONE : View.VISIBLE);
        llSms.setVisibility(Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_SMS", "false")) ? View.GONE : View.VISIBLE);
        llNotify.setVisibility(Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_NOTIFICATION", "false")) ? View.GONE : View.VISIBLE);
        llAlarm.setVisibility(Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_ALARM", "false")) ? View.GONE : View.VISIBLE);
        llSedentary.setVisibility(Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_SEDENTARY", "false")) ? View.GONE : View.VISIBLE);

        boolean bSetting = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
        llSettingMore.setVisibility(bSetting ? View.GONE : View.VISIBLE);
        // The More entry and the inline settings content are mutually exclusive: hiding the entry
        // shows the content instead.
        llSettingMoreContent.setVisibility(bSetting ? View.VISIBLE : View.GONE);

        saTime = new String[]{getString(R.string.setting_time_default),
                getString(R.string.setting_time_12),
                getString(R.string.setting_time_24)};
        // Index into saTime: 0 default, 1 twelve-hour, 2 twenty-four-hour text. A missing key
        // gives 0, and a value outside 0 to 2 throws when indexing.
        int pos = Integer.parseInt(iBraceletplusHelper.getRunningData("P_ENABLE_TIME_24", "0"));
        tvTime.setText(saTime[pos]);
        boolean bTime = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TIME", "false"));
        // This method only ever hides the time row; nothing here sets it back to visible.
        if (!bTime) {
            mrlTime.setVisibility(View.GONE);
        }

        // The switch state is per device, stored under the key plus the MAC, while the row's
        // visibility depends on the shared FUNCTION_LOST flag.
        boolean bLost = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_LOST" + getMacid(), "false"));
        sLost.setChecked(bLost);
        bLost = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_LOST", "false"));
        if (!bLost) {
            mrlLost.setVisibility(View.GONE);
        }

        boolean bWechat = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_WECHAT", String.valueOf(false)));
        rlWechat.setVisibility(bWechat ? View.VISIBLE : View.GONE);

        boolean bFindDevice = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_FINDDEVICE", "false"));
        llFindDevice.setVisibility(bFindDevice ? View.GONE : View.VISIBLE);

        bFindDevice = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_HIDE_QUIETMODE", "false"));
        llSavingPower.setVisibility(bFindDevice ? View.GONE : View.VISIBLE);

        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_REMINDER", "false"));
        llReminder.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);

        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_CLASSIC_BT", "false"));
        llContact.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);

        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_DIAL", "false"));
        llDial.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);

        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_WALLPAPER", "false"));
        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_DIAL_CUSTOM", "false"));
        rlWallpaper.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);
        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_CUSTOM_NOTIFY", "false"));
        rlCustomAlarm.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);
        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECARD", "false"));
        rlECard.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);
        bFindDevice = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_SMS_AUTO_RSP", "false"));
        rlSmsRsp.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);

        bFindDevice = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_SHOW_SHORTVIDEO", "false"));
        rlShortVideoTitle.setVisibility(bFindDevice ? View.VISIBLE : View.GONE);

        // Same connected test as initDevice: the percentage is shown only when connected and the
        // show-battery flag is true.
        if (Integer.parseInt(iBraceletplusHelper.getRunningData("cur_ble_state", "0")) != 2) {
            tvBattery.setVisibility(View.INVISIBLE);
        } else {
            bShowBatteryData = Boolean.parseBoolean(dupMainActivity.sharedPreferences.getString("FUNCTION_SHOW_BATTERY_DATA", "false"));
            tvBattery.setVisibility(bShowBatteryData ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Asks the service to vibrate the band with argument 5. Nothing happens when mService is null.
     */
    @OnClick(R.id.tvFind)
    void OnClicktvFind() {
        try {
            if (DupMainActivity.mService != null) {
                DupMainActivity.mService.sendVibrationSignal(5);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the low, restart and reset actions asks for confirmation first, then calls
     * setDeviceMode with its own value. A null service skips the call silently.
     */
    @OnClick(R.id.tvLow)
    void OnClicktvLow() {
        new DialogPicker(dupMainActivity).showDialog(getString(R.string.action_low), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (DupMainActivity.mService != null) {
                        DupMainActivity.mService.setDeviceMode(2);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @OnClick(R.id.tvRestart)
    void OnClicktvRestart() {
        new DialogPicker(dupMainActivity).showDialog(getString(R.string.action_restart), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (DupMainActivity.mService != null) {
                        DupMainActivity.mService.setDeviceMode(3);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @OnClick(R.id.tvReset)
    void OnClicktvReset() {
        new DialogPicker(dupMainActivity).showDialog(getString(R.string.action_reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (DupMainActivity.mService != null) {
                        DupMainActivity.mService.setDeviceMode(4);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @OnClick(R.id.tvSleep)
    void OnClicktvSleep() {
        startActivity(new Intent(dupMainActivity, SleepActivity.class));
    }

    @OnClick(R.id.tvTest)
    void OnClicktvTest() {
        startActivity(new Intent(dupMainActivity, HeartrateTestActivity.class));
    }

    @OnClick(R.id.tvShortVideo)
    void OnClicktvShortVideo() {
        startActivity(new Intent(dupMainActivity, ShortVideoActivity.class));
    }

    private long timeLast = 0;

    String[] saTime = new String[0];

    /**
     * Debounced: a click within 1000 ms of the last accepted click is ignored, so clicks at 0 ms
     * and 400 ms open one dialog.
     */
    @OnClick(R.id.tvTime)
    public void onTvTimeClicked() {
        if (System.currentTimeMillis() - timeLast < 1000) {
            return;
        }
        timeLast = System.currentTimeMillis();

        int index = 0;
        for (int i = 0; i < saTime.length; i++) {
            if (tvTime.getText().toString().equals(saTime[i])) {
                index = i;
            }
        }

        DialogPicker dialogPicker = new DialogPicker(dupMainActivity);
        dialogPicker.showList(saTime);
        dialogPicker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int year, int month, int day) {
                // The picker reports the chosen list index in its first argument, which is stored
                // as P_ENABLE_TIME_24 and later read by updateControll.
                tvTime.setText(saTime[year]);
                iBraceletplusHelper.addRunningData("P_ENABLE_TIME_24", String.valueOf(year));

                // The band gets DateUtil's format value only when FUNCTION_TIME is true; otherwise
                // 0 is sent. The choice is stored even when mService is null.
                int hourformat = DateUtil.getHourFormat(dupMainActivity, year);
                try {
                    if (DupMainActivity.mService != null) {
                        boolean bTime = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TIME", "false"));
                        if (bTime) {
                            DupMainActivity.mService.setHourFormat(hourformat);
                        } else {
                            DupMainActivity.mService.setHourFormat(0);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bound as a click, so isChecked already holds the toggled value. The value is stored per MAC
     * before it is sent to the service.
     */
    @OnClick(R.id.sLost)
    public void onSLostCheckedChanged() {
        boolean b = sLost.isChecked();

        try {
            iBraceletplusHelper.addRunningData("P_ENABLE_LOST" + getMacid(), String.valueOf(b));
            if (DupMainActivity.mService != null) {
                DupMainActivity.mService.setAntiLost(b);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvWechat)
    void OnClicktvWechat() {
        // Without the storage permission reported by CheckUtil.checkPermission, the click does
        // nothing.
        if (!CheckUtil.checkPermission(getActivity(), "", Manifest.permission.WRITE_EXTERNAL_STORAGE, 0)) {
            return;
        }

        startActivity(new Intent(dupMainActivity, WechatSportActivity.class));
    }

    /**
     * Ends a scan: clears the flag, tells the remote scanner to stop and stops the ripple. It also
     * runs from the 10-second timer and from onDestroyView, and the llHint check covers a call
     * after ButterKnife's unbind has cleared that field.
     */
    private void OnClickbStop() {
        bSearch = false;
        DupMainActivity.callRemoteScanDevice(bSearch);
        ad.stop();

        // The hint reappears only when the scan found nothing.
        if (alhmDevice.size() == 0) {
            if (llHint != null)
                llHint.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(2131297194)
    void OnClickivSearch() {
        startSearch("", "");
    }

    /**
     * Works as a toggle: during a scan it stops the scan. Otherwise it checks Bluetooth and
     * reaches requestBlePermission, checking scan and connect permissions on API 31 and higher, or
     * coarse location below that. Missing permissions get an explanation dialog first, and cancel
     * does nothing.
     */
    public void startSearch(String bondDeviceName, String bondDeviceMac) {
        this.bondDeviceName = bondDeviceName;
        this.bondDeviceMac = bondDeviceMac;

        if (bSearch) {
            OnClickbStop();
        } else {
            if (!CheckUtil.checkBluetooth(getActivity(), getString(R.string.state_ble_stack_error))) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT >= 31) {
                if (!CheckUtil.hasPermission(getActivity(), "", Manifest.permission.BLUETOOTH_SCAN, 0)
                        || !CheckUtil.hasPermission(getActivity(), "", Manifest.permission.BLUETOOTH_CONNECT, 0)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.permission_ble_scan)
                            .setNegativeButton(R.string.action_cancel, null)
                            .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        requestBlePermission();
                                    } catch (Exception e) {

                                    }

                                }
                            })
                            .show();
                } else {
                    try {
                        requestBlePermission();
                    } catch (Exception e) {

                    }
                }
            } else {
                if (!CheckUtil.hasPermission(getActivity(), "", Manifest.permission.ACCESS_COARSE_LOCATION, 0)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.permission_ble_scan)
                            .setNegativeButton(R.string.action_cancel, null)
                            .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        requestBlePermission();
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .show();
                } else {
                    try {
                        requestBlePermission();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * True while a scan is running. It is set on the full-grant path of requestBlePermission and
     * cleared by OnClickbStop.
     */
    private boolean bSearch = false;

    /**
     * An empty placeholder until initSearch puts in the search panel's ripple background, so start
     * and stop always act on some drawable.
     */
    private AnimationDrawable ad = new AnimationDrawable();

    /**
     * Only a full grant starts a scan. The grant path clears the list and the selected device,
     * replays marked paired devices, starts the remote scan and the ripple, and schedules a stop
     * 10 seconds later.
     */
    private void requestBlePermission() {
        XXPermissions.with(this)
                .permission(MIN_BLUETOOTH)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            toast(getString(R.string.permission_not_all_granted));
                            return;
                        }

                        bSearch = true;
                        alhmDevice.clear();
                        saDevice.notifyDataSetChanged();
                        device = null;

                        // Paired devices marked by an earlier scan result (P_SCAN_DEVICE_CHECK_
                        // true) are sent as scan broadcasts with rssi 50, which getSignal maps to
                        // full signal. They then reach the list through the same receiver path as
                        // live results. Unmarked devices, and devices with no name, are skipped.
                        for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                            saveLog("startSearch : " + d.getAddress() + " type: " + d.getType());
                            String strName = d.getName();
                            String strMac = d.getAddress();

                            String keepBond = iBraceletplusHelper.getRunningData("P_SCAN_DEVICE_CHECK_" + strMac, String.valueOf(false));
                            if (!Boolean.parseBoolean(keepBond)) {
                                continue;
                            }

                            Intent mIntent = new Intent("keepfitSCANDEVICEDATA_BROADCAST");
                            mIntent.putExtra("device_name", strName);
                            mIntent.putExtra("device_mac_address", strMac);
                            mIntent.putExtra("device_rssi", 50);
                            mIntent.putExtra("device_ver", "");
                            mIntent.putExtra("device_cid", "");
                            mIntent.putExtra("device_did", "");
                            mIntent.putExtra("device_bindflag", "0");
                            mIntent.putExtra("device_bindstate", "0");
                            if (strName != null && !strName.equals("")) {
                                sendBroadcastWithPackage(mIntent);
                            }
                        }

                        // The remote scan starts only after the replayed broadcasts have been
                        // sent.
                        DupMainActivity.callRemoteScanDevice(bSearch);
                        ad.start();
                        if (llHint != null)
                            llHint.setVisibility(View.GONE);

                        // Ends the scan 10 seconds after it starts, through OnClickbStop.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OnClickbStop();
                            }
                        }, 10 * 1000);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            toast(getString(R.string.permission_all_denied_forever));
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                        } else {
                            toast(getString(R.string.permission_all_denied));
                        }
                    }
                });
    }

    /**
     * Connects to device: stops the scan, clears the list, stores the device, resets
     * P_LAST_TIME_DATA, and asks the service to connect. In DupMainActivity the device panel is
     * then shown; in the guide, the guide advances.
     */
    void OnClickivConnect() {
        if (device == null) {
            Toast.makeText(getActivity(), getString(R.string.app_device_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        OnClickbStop();
        alhmDevice.clear();
        saDevice.notifyDataSetChanged();

        try {
            // The stored device is what initView reads on the next view creation.
            iBraceletplusHelper.insertDeviceInfo(device);
            iBraceletplusHelper.addRunningData("P_LAST_TIME_DATA", "0");

            // A RemoteException is only printed, and the screen switch below still runs; a null
            // mService throws here and is not caught by this block.
            DupMainActivity.mService.connectBt(device.getBleDeviceName(), device.getBleDeviceAddress());
            dupMainActivity.sharedPreferences.put("macid", device.getBleDeviceAddress());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (getActivity() instanceof DupMainActivity) {
            ((DupMainActivity) getActivity()).setMacid(device.getBleDeviceAddress());
            initDevice(device);
        } else {
            GuideActivity ga = (GuideActivity) getActivity();
            ga.next();
        }
    }

    /**
     * Shows the search panel with its hint, takes the ripple drawable for ad, and wires up the QR
     * button and the device list.
     */
    private void initSearch() {
        llDevice.setVisibility(View.GONE);

        llDeviceSearch.setVisibility(View.VISIBLE);

        ivDisconnect.setVisibility(View.GONE);


        if (llHint != null) {
            llHint.setVisibility(View.VISIBLE);
        }

        llSearch.setBackgroundResource(R.drawable.animation_ripple);
        ad = (AnimationDrawable) llSearch.getBackground();

        ivScanQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClickbStop();
                // Started from the activity with code 1025, so the result goes to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), DecoderActivity.class), 1025);
            }
        });

        lvDevice.setAdapter(saDevice);
        // A click builds a new device from that row's stored values and marks every row
        // unselected, then connects right away.
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                device = new BleDeviceItem();

                for (int i = 0; i < alhmDevice.size(); i++) {
                    HashMap<String, Object> hm = alhmDevice.get(i);
                    hm.put("ivConnect", R.mipmap.unselect);

                    if (i == pos) {
                        device.setBleDeviceName(hm.get("tvName").toString());
                        device.setBleDeviceAddress(hm.get("tvMac").toString());
                        device.setVer(hm.get("ver").toString());
                        device.setCid(hm.get("cid").toString());
                        device.setDid(hm.get("did").toString());
                        device.setBindFlag(hm.get("bindFlag").toString());
                        device.setBindState(hm.get("bindState").toString());
                    }
                }

                saDevice.notifyDataSetChanged();

                OnClickivConnect();
            }
        });
    }

    /**
     * Request code 1024 with RESULT_OK sends the contact CRC and then the contact list to the
     * band. The stored decimal CRC is sent as hex, so 255 becomes ff.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            try {
                String crc = Long.toHexString(Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_CONTACT_CRC", "0")));
                Log.i("setContactCrc", crc);
                DupMainActivity.mService.setContactCrc(crc);

                ArrayList<ContactInfoItem> list = iBraceletplusHelper.queryContactInfos();
                ContactInfo aidl = new ContactInfo(list);

                DupMainActivity.mService.setContactInfo(aidl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the actions registered in initView and updates the screen or the band for each one.
     */
    private class private_boradcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "keepfitACTION_NOTIFY_UNBOND_ACK":
                    // Teardown waits one second after the unbind acknowledgement, then runs the
                    // same local cleanup as a plain disconnect.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveLog("ACTION_NOTIFY_UNBOND_ACK call disconnectDeviceBatch in handler.");
                            disconnectDeviceBatch();
                        }
                    }, 1 * 1000);
                    break;
                case "keepfitACTION_NOTIFY_SMS_STATE":
                    // Sets sCall for type 0 or sMessage for type 1 under bInitControll, so the
                    // call switch skips its permission flow. Any other type changes nothing.
                    bInitControll = true;
                    int type = intent.getIntExtra("type", 0);
                    boolean state = intent.getBooleanExtra("state", false);
                    switch (type) {
                        case 0:
                            sCall.setChecked(state);
                            break;
                        case 1:
                            sMessage.setChecked(state);
                            break;
                    }
                    bInitControll = false;
                    break;
                case "keepfitACTION_NOTIFY_DEVICE_OTA_ENABLE":
                    initOtaIndicator();
                    break;
                case "keepfitSCANDEVICEDATA_BROADCAST":
                    String device_name = intent.getStringExtra("device_name");
                    if (device_name == null) {
                        device_name = "";
                    }
                    String device_mac_address = intent.getStringExtra("device_mac_address");
                    int device_rssi = intent.getIntExtra("device_rssi", 0);
                    String deviceVer = intent.getStringExtra("device_ver");
                    String deviceCid = intent.getStringExtra("device_cid");
                    String deviceDid = intent.getStringExtra("device_did");
                    String bindFlag = intent.getStringExtra("device_bindflag");
                    String bindState = intent.getStringExtra("device_bindstate");
                    Log.i(TAG, device_name + ", " + device_mac_address + " - " + bondDeviceName + ", " + bondDeviceMac);

                    // In bond mode, no result is added to the list. Only a result matching both
                    // the name, ignoring case, and the MAC with colons removed connects; for
                    // example, AABBCCDDEEFF matches AA:BB:CC:DD:EE:FF.
                    if (bondDeviceName.length() > 0 && bondDeviceMac.length() > 0) {
                        if (bondDeviceName.equalsIgnoreCase(device_name)
                                && bondDeviceMac.equalsIgnoreCase(device_mac_address.replace(":", ""))) {
                            device = new BleDeviceItem();
                            device.setBleDeviceName(device_name);
                            device.setBleDeviceAddress(device_mac_address);
                            device.setVer(deviceVer);
                            device.setCid(deviceCid);
                            device.setDid(deviceDid);
                            device.setBindFlag(bindFlag);
                            device.setBindState(bindState);

                            saDevice.notifyDataSetChanged();
                            OnClickivConnect();
                        }

                        return;
                    }

                    // A known MAC only updates its rssi and signal icon; a new MAC gets a full
                    // row. The list is re-sorted by ComparatorDevice after every result.
                    boolean isNewDevice = true;
                    for (int i = 0; i < alhmDevice.size(); i++) {
                        HashMap<String, Object> hm = alhmDevice.get(i);
                        if (hm.get("tvMac").equals(device_mac_address)) {
                            isNewDevice = false;

                            hm.put("tvRssi", device_rssi);
                            hm.put("ivSignal", getSignal(device_rssi));
                            break;
                        }
                    }

                    if (isNewDevice) {
                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        hm.put("tvRssi", device_rssi);
                        hm.put("ivSignal", getSignal(device_rssi));

                        hm.put("tvName", device_name);
                        hm.put("tvMac", device_mac_address);
                        hm.put("ver", deviceVer);
                        hm.put("cid", deviceCid);
                        hm.put("did", deviceDid);
                        hm.put("bindFlag", bindFlag);
                        hm.put("bindState", bindState);
                        hm.put("ivConnect", R.mipmap.unselect);

                        alhmDevice.add(hm);
                    }

                    Collections.sort(alhmDevice, new ComparatorDevice());
                    saDevice.notifyDataSetChanged();

                    // Marks this MAC, so a later scan replays it from the paired device list.
                    iBraceletplusHelper.addRunningData("P_SCAN_DEVICE_CHECK_" + device_mac_address, String.valueOf(true));

                    break;
                case "keepfitBATTERYDATA_BROADCAST":
                    int progress = intent.getIntExtra("battery", 0);
                    int batteryState = intent.getIntExtra("state", 0);
                    tvBattery.setText(progress + "%");
                    // Same 0 to 360 scaling as in initDevice, so 50 percent gives 180.
                    pvBattery.setProgress(0, progress * 360 / 100, 0);
                    if (bShowBatteryData && batteryState == 1) {
                        ivBattery.setImageResource(R.mipmap.icon_battery_charging);
                    } else {
                        ivBattery.setImageResource(R.mipmap.icon_battery);
                    }

                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_END":
                    Date date = new Date();
                    tvDeviceSync.setText(getActivity().getString(R.string.device_sync) + " : " + DateUtil.getDateString(date, 1, 4));
                    break;

                case "keepfitBLESTATECHANGED_BROADCAST":
                    // The state extra defaults to 1, and only 2 is handled as connected, matching
                    // the cur_ble_state test in initDevice. Both branches finish by reapplying the
                    // controls.
                    boolean connected = intent.getIntExtra("state", 1) == 2;
                    if (connected) {
                        saveLog("receive ble state changed set battery image");
                        ivBattery.setImageResource(R.mipmap.icon_battery);

                        tvBattery.setVisibility(bShowBatteryData ? View.VISIBLE : View.INVISIBLE);
                        updateControll();
                    } else {
                        saveLog("receive ble state changed set disconnect image");
                        ivBattery.setImageResource(R.mipmap.icon_disconnect);
                        pvBattery.setProgress(0, 0, 0);
                        tvBattery.setVisibility(View.INVISIBLE);
                        updateControll();
                    }

                    break;
                case "keepfitFUNCTION_CHANGED":
                    updateControll();
                    break;
                case "keepfitDEVICE_DIALINFO_CHANGED":
                    // Ignored until a device is selected or stored.
                    if (device == null) {
                        break;
                    }

                    Log.i(TAG, "ACTION_NOTIFY_DEVICE_DIALINFO_CHANGED receive macid:  " + device.getBleDeviceAddress());
                    String dialProductType = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTTYPE-" + device.getBleDeviceAddress(), "default");
                    String dialProductId = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTID-" + device.getBleDeviceAddress(), "default");

                    // Skips the fetch when this MAC already started one and both product values
                    // are known. While either value is still "default", every change fetches
                    // again.
                    if (currentMacid.equalsIgnoreCase(device.getBleDeviceAddress())
                            && !dialProductType.equalsIgnoreCase("default")
                            && !dialProductId.equalsIgnoreCase("default")) {
                        break;
                    }

                    currentMacid = device.getBleDeviceAddress();

                    checkDialServerInfoTask();
                    break;
                case "keepfitACTION_NOTIFY_DEVICE_FIRMWARE_VERSION":
                    String version = intent.getStringExtra("version");
                    // Shows the last four characters of the reported version string.
                    tvDeviceVersion.setText(getString(R.string.device_version) + " : " + version.substring(version.length() - 4, version.length()));
                    break;
                case "keepfitACTION_NOTIFY_SMSRSP_CHANGED":
                    // The SMS reply list is sent to the band, then control falls into the e-card
                    // case.
                    try {
                        ArrayList<SmsRspInfoItem> listSmsRsp = iBraceletplusHelper.querySmsRspInfos();

                        int sizeSmsRsp = listSmsRsp.size();
                        for (int i = 0; i < sizeSmsRsp; i++) {
                            SmsRspInfoItem item = listSmsRsp.get(i);
                        }

                        SmsRspInfo sinfo = new SmsRspInfo(listSmsRsp);
                        DupMainActivity.mService.setSmsRspInfoCrc(sinfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // falls through: the e-card CRC is refreshed as well
                case "keepfitACTION_NOTIFY_ECARD_CHANGED":
                    try {
                        ArrayList<ECardInfoItem> listECard = iBraceletplusHelper.queryECardInfos();

                        int sizeECard = listECard.size();
                        // i is incremented inside the log call, so the entries are numbered from
                        // 1.
                        for (int i = 0; i < sizeECard; ) {
                            ECardInfoItem item = listECard.get(i);

                            Log.i("setECardInfoCrc ", String.valueOf(++i) + ": " + item.getContent());
                        }

                        ECardInfo cinfo = new ECardInfo(listECard);
                        DupMainActivity.mService.setECardInfoCrc(cinfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    break;
                case "keepfitACTION_NOTIFY_CONTACT_CHANGED":
                    try {
                        // Same CRC conversion as in onActivityResult: the stored decimal value is
                        // sent as hex, followed by the contact list.
                        String crc = Long.toHexString(Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_CONTACT_CRC", "0")));
                        Log.i("setContactCrc", crc);
                        DupMainActivity.mService.setContactCrc(crc);

                        ArrayList<ContactInfoItem> list = iBraceletplusHelper.queryContactInfos();

                        int size = list.size();
                        for (int i = 0; i < size; ) {
                            ContactInfoItem item = list.get(i);

                            Log.i("FragmentSetting", String.valueOf(++i) + ": " + item.getContactName());
                        }

                        ContactInfo aidl = new ContactInfo(list);
                        DupMainActivity.mService.setContactInfo(aidl);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Maps rssi to one of five icons using strict thresholds: -40 gives signal4, -50 gives
     * signal3, -70 gives signal2, and -95 or lower gives signal0.
     */
    private int getSignal(int rssi) {
        int resSignal;
        if (rssi > -50) {
            resSignal = R.mipmap.icon_signal4;
        } else if (rssi > -65) {
            resSignal = R.mipmap.icon_signal3;
        } else if (rssi > -80) {
            resSignal = R.mipmap.icon_signal2;
        } else if (rssi > -95) {
            resSignal = R.mipmap.icon_signal1;
        } else {
            resSignal = R.mipmap.icon_signal0;
        }

        return resSignal;
    }
}
