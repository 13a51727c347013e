package com.lanratra.ibraceletplus.aigoband.main;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmSedentaryInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HeartrateTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.QuiteModeActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SettingMoreActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.UserInfoActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.MusicInfo;
import com.lanratra.ibraceletplus.aigoband.util.SoundPlayUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {

    public static IRemoteService mService = null;

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    /**
     * Entry i holds 2^i (1 << i), so index 0 tests the least significant bit.
     */
    private static int[] bits = new int[]{1, 2, 4, 8, 16, 32, 64, 128};
    public BleDeviceItem bleDeviceItem;
    private BluetoothA2dp mBluetoothA2dp;
    private BluetoothHeadset mBluetoothHeadset;
    private String mClassicBtDeviceBtName = "";
    private String btBondDeviceMac = "";

    /**
     * Expands the low 8 bits of number into 8 flags, least significant bit first. Higher bits are
     * ignored. For example, 11 (binary 1011) gives true,true,false,true,false,false,false,false.
     * The result always has length 8.
     */
    public static boolean[] getListByBit(int number) {
        boolean[] flagArr = new boolean[8];
        int flag;
        for (int i = 0; i < bits.length; i++) {
            flag = bits[i] & number;
            flagArr[i] = (flag != 0);
        }
        return flagArr;
    }

    /**
     * Joins the arrays in argument order into one new array. With no arguments the result is
     * empty. A null argument throws a NullPointerException. Eight 8-flag arrays give 64 flags,
     * with array k at indices 8k to 8k+7.
     */
    public static boolean[] concatAll(boolean[]... args) {
        int totalLength = 0;
        for (boolean[] booleans : args) {
            totalLength += booleans.length;
        }
        boolean[] concatenated = new boolean[totalLength];

        int currentLength = 0;
        for (boolean[] booleans : args) {
            System.arraycopy(booleans, 0, concatenated, currentLength, booleans.length);
            currentLength += booleans.length;
        }
        return concatenated;
    }

    private ImageView ivSetting = null;

    /**
     * 心电部分
     */
    private float ecgTotal = 0;
    private int ecgSingle = 10920;
    private int numberEcg = 0;
    private HashMap<Integer, ArrayList<Integer>> hmEcg = new HashMap<Integer, ArrayList<Integer>>();// 心电json数据
    private HashMap<Integer, Long> hmEcgTime = new HashMap<Integer, Long>();// 心电json数据
    private Class[] nameShow = new Class[]{
            UserInfoActivity.class,
            AlarmClockActivity.class,// 闹钟
            SettingMoreActivity.class,
            AlarmClockInfoActivity.class,
            AlarmSedentaryInfoActivity.class,// 久坐
            QuiteModeActivity.class,// 免打扰
            HeartrateTestActivity.class,
    };
    private Handler handlerUpload = new Handler();

    private int actionButtonTimeout = 500;
    private long eventtime = 0;

    private AudioManager vAudioManager = null;

    // music related

    private List<String> listMusicAppSupported = new ArrayList<String>();
    private List<String> listMusicAppNeedAutoPlay = new ArrayList<String>();
    // 酷狗
    private String kugouPackageName = "com.kugou.android";
    // 网易
    private String neteaseMusicPackageName = "com.netease.cloudmusic";
    // QQ
    private String qqMusicPackageName = "com.tencent.qqmusic";
    // QQ HD
    private String qqMusicPadPackageName = "com.tencent.qqmusicpad";
    // 虾米
    private String xiamiMusicPackageName = "fm.xiami.main";
    // 咪咕
    private String miguMusicPackageName = "cmccwm.mobilemusic";
    // 华为
    private String huaweiMusicPackageName = "com.android.mediacenter";
    // 蜻蜓
    private String qingtingMusicPackageName = "fm.qingting.qtradio";
    // 荔枝
    private String lizhiMusicPackageName = "com.yibasan.lizhifm";
    // 企鹅电台
    private String tencentRadioMusicPackageName = "com.tencent.radio";
    // 喜马拉雅
    private String ximalayaMusicPackageName = "com.ximalaya.ting.android";
    // 喜马拉雅儿童版
    private String ximalayaKidMusicPackageName = "com.ximalaya.ting.kid";
    // youtube
    private String youtubeMusicPackageName = "com.google.android.apps.youtube.music";
    // Mixer Lite
    private String mixerBoxLiteMusicPackageName = "mbinc12.mb32b";
    // Mixer Pro
    private String mixerBoxProMusicPackageName = "mb32r.musica.gratis.music.player.free.download";
    // Jiubang
    private String jiubangMusicPackageName = "com.jiubang.go.music";
    // Pi
    private String piMusicPackageName = "com.Project100Pi.themusicplayer";
    // audiomack
    private String audiomackMusicPackageName = "com.audiomack";
    // audify
    private String audifyMusicPackageName = "com.musicplayer.playermusic";
    // 酷我
    private String kuwoMusicPackageName = "cn.kuwo.player";
    // 酷我HD
    private String kuwohdMusicPackageName = "cn.kuwo.kwmusichd";
    // 云听
    private String yuntinMusicPackageName = "com.shinyv.cnr";

    // 豆瓣FM
    private String doubanMusicPackageName = "com.douban.radio";

    // VIVO
    private String unknownMusicPackageName = "com.android.bbkmusic";

    // music player
    private String musicPlayerPackageName = "com.vmons.mediaplayer.music";

    // google music
    private String googleMusicPackageName = "com.google.android.music";

    // MIUI
    private String miuiMusicPackageName = "com.miui.player";
    private String miuiVideoPackageName = "com.miui.video";

    // melon player
    private String melonPlayerPackageName = "com.iloen.melon";

    // genie music
    private String ktMusicPackageName = "com.ktmusic.geniemusic";

    // bugs player
    private String bugsPlayerPackageName = "com.neowiz.android.bugs";

    // samsung music player
    private String samsungChnPlayerPackageName = "com.samsung.android.app.music.chn";
    // samsung music player 2
    private String samsungChnPlayerPackageName2 = "com.sec.android.app.music";
    // samsung music player 3
    private String samsungChnPlayerPackageName3 = "com.samsung.musicplus";

    // SonyEricsson
    private String sonyericssonMusicPackageName = "com.sonyericsson.music";

    private String shaibanPlayerPackageName4 = "com.shaiban.audioplayer.mplayer";

    // honor music apk
    private String honorMusicPackageName = "com.huawei.music";
    // honor music controller apk
    private String honorMusicPackageName2 = "com.huawei.mediacontroller";

    private String hongmiMusicPackageName = "com.heytap.music";

    // yandex music
    private String yandexMusicPackageName = "ru.yandex.music";

    // Tidal
    private String tidalMusicPackageName = "com.aspiro.tidal";

    // youtube music
    private String youtubeMusicPackageName2 = "com.google.android.youtube";

    // oppo music
    private String oppoMusicPackageName = "com.oppo.music";

    // gaana music
    private String gaanaMusicPackageName = "com.gaana";

    // spotify_music
    private String spotifyMusicPackageName = "com.spotify.music";

    // amazon_music
    private String amazonMusicPackageName = "com.amazon.mp3";

    // last listened music apk
    protected String lastMusicAppName = "";

    // 当前手机上的所有音乐
    protected List<MusicInfo> listMusic = new ArrayList<MusicInfo>();

    private boolean bShowBatteryLowFull = false;

    /**
     * The switch on a String throws a NullPointerException for a null action, so every broadcast
     * reaching here must carry an action.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "keepfitACTION_RESET_MUSIC_VOLUME":
                    SoundPlayUtil.resetVolume();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    saveLog("starting scan...");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    saveLog("finish scan...");
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getAddress() != null) {
                        saveLog("ACTION_FOUND : " + device.getAddress() + " type: " + device.getType());

                        // The address is compared case-insensitively because addresses may arrive
                        // in either case. If the bond call returns false, the need-connect
                        // broadcast below shows the pairing-error dialog after a 1 s delay.
                        if (device.getAddress().equalsIgnoreCase(btBondDeviceMac)) {
                            saveLog("device match : " + device.getAddress() + " name: " + device.getName() + " type: " + device.getType());
                            boolean result = SysUtil.boundDeviceAPI(DupMainActivity.this, device);
                            saveLog("create bound device: " + result);
                            if (!result) {
                                sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT"));
                            }
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    saveLog("bond state changed...");
                    BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String bondName = bondDevice.getName();
                    String bondAddress = bondDevice.getAddress();
                    int bondState = bondDevice.getBondState();

                    saveLog("device[" + bondName + "][" + bondAddress + "]bond state change to : " + bondState);

                    // The return leaves onReceive. A bond change then connects profiles only while
                    // the service exists and the band reports a connection.
                    if (mService == null) {
                        saveLog("service not available.");
                        return;
                    }

                    try {
                        if (!mService.isConnectBt()) {
                            saveLog("device is disconnected.");
                            return;
                        }
                    } catch (RemoteException e) {
                        // A failing remote call is rethrown unchecked instead of being logged like
                        // the other cases.
                        throw new RuntimeException(e);
                    }

                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        saveLog("device bond success...");

                        // Headset is tried before A2DP. Each result is only logged, so one failing
                        // does not stop the other.
                        boolean headsetBluetoothResult = connectA2dpAndHeadSet(BluetoothHeadset.class, mBluetoothHeadset, bondDevice);
                        if (headsetBluetoothResult) {
                            saveLog("connectA2dpAndHeadSet headset.");
                        }

                        boolean a2dpResult = connectA2dpAndHeadSet(BluetoothA2dp.class, mBluetoothA2dp, bondDevice);
                        if (a2dpResult) {
                            saveLog("connectA2dpAndHeadSet a2dp.");
                        }
                    } else if (bondState == BluetoothDevice.BOND_BONDING) {
                        saveLog("device bonding ...");
                    } else // BluetoothDevice.BOND_NONE
                    {
                        saveLog("device unbonded ...");
                    }
                    break;
                case "keepfitACTION_CHECK_PERMISSION":
                    String permissionCheckItem = intent.getStringExtra("permission");
                    saveLog("listen call need permission now " + permissionCheckItem);
                    // 1000 is the request code passed with this permission check.
                    CheckUtil.checkPermission(getActivity(), "", permissionCheckItem, 1000);
                    break;
                case "keepfitACTION_NOTIFY_SYNC_TIME":
                    if (mService != null) {
                        try {
                            // setAppId runs only after setDeviceTime returns. If either call
                            // throws, the rest is skipped and the error is printed.
                            mService.setDeviceTime();
                            String appId = SysUtil.getPhoneUniqueId(sharedPreferences);
                            saveLog("set appId after setDeviceTime : " + appId);
                            mService.setAppId(appId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "keepfitACTION_NOTIFY_CLASSIC_BT_CREATE_BOND":
                    // The device is final so the delayed task can capture it. Bonding starts 1000
                    // ms after the broadcast.
                    final BluetoothDevice bdBond = intent.getParcelableExtra("device");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = SysUtil.boundDeviceAPI(DupMainActivity.this, bdBond);
                            saveLog("create bond device: " + result);
                        }
                    }, 1000);
                    break;
                case "keepfitACTION_NOTIFY_CLASSIC_BT_RETRY_BOND":
                    String retryBondDeviceMac = intent.getStringExtra("deviceMac");
                    // getRemoteDevice throws IllegalArgumentException for a malformed address, so
                    // deviceMac must be a valid address.
                    BluetoothDevice bdRetryBond = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(retryBondDeviceMac);
                    tryBondDevice(bdRetryBond, 1);
                    break;
                case "keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT":
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getString(R.string.msg_bt_pair_error) + mClassicBtDeviceBtName)
                                    .setPositiveButton(R.string.action_bt_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.action_cancel, null)
                                    .create()
                                    .show();
                        }
                    }, 1000);
                    break;
                case "keepfitACTION_NOTIFY_PACKAGE_ON_BAR":
                    intent.getStringExtra("package_name");
                    intent.getBooleanExtra("isClearable", false);
                    intent.getBooleanExtra("isPosted", false);
                    break;
                case "keepfitFUNCTION_CHANGED":
                    bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
                    // Dial data is fetched only when the FUNCTION_DIAL running flag reads "true".
                    // Any other value, including the default, skips it.
                    if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_DIAL", "false"))) {
                        // 本地表盘数据未过期则直接使用
                        Long curTime = System.currentTimeMillis();
                        // The stored expiry is in seconds, so milliseconds are divided by 1000.
                        // For example, 12,345,678 ms becomes 12,345 s.
                        curTime = curTime / 1000;
                        // With no stored expiry the default "0" is never reached by the current
                        // time, so the data is fetched again. A non-numeric stored value throws
                        // NumberFormatException.
                        long expireTime = Long.parseLong(iBraceletplusHelper.getRunningData("DIALMARKET_EXPIRE_TIMESTAMP", "0"));
                        String localdata = iBraceletplusHelper.getRunningData("DIALMARKET_JSON", "");
                        // Cached JSON is used only while it is not expired and is non-empty. Only
                        // this path marks the message with isLocal.
                        if (curTime <= expireTime && localdata.length() != 0) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", localdata);
                            bundle.putBoolean("isLocal", true);
                            message.setData(bundle);
                            checkDialServerInfoHandler.sendMessage(message);
                        } else {
                            // The fetch runs on its own thread and hands its result back through
                            // checkDialServerInfoHandler.
                            new Thread(checkDialServerInfoRunnable).start();
                        }
                    }
                    // Flags are stored as strings. parseBoolean is true only for "true", ignoring
                    // case, so a missing or odd value means false.
                    bShowBatteryLowFull = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_BATTERY_LOW_FULL", "false"));

                    boolean bShowLinkedIn = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_SHORTVIDEO", "false"));
                    saveLog("read short video flag: " + String.valueOf(bShowLinkedIn));
                    // The address must be non-null here because isEmpty is called on it.
                    if (bShowLinkedIn && bleDeviceItem != null && !bleDeviceItem.getBleDeviceAddress().isEmpty()) {
                        saveLog("try to create bond device: " + bleDeviceItem.getBleDeviceAddress());

                        BluetoothDevice btBondDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleDeviceItem.getBleDeviceAddress());
                        connect(btBondDevice);
                    }
                    break;
                // ENABLE and DISABLE make the same three-way choice and differ only in the
                // red-point drawables: no device, then the FUNCTION_HIDE_SETTINGMORE flag choosing
                // ring, else watch. Keep both cases in step.
                case "keepfitACTION_NOTIFY_DEVICE_OTA_ENABLE":
                    boolean bShowOta = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
                    if (ivSetting != null) {
                        if (bleDeviceItem == null) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_redpoint);
                        } else if (bShowOta) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring_redpoint);
                        } else {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch_redpoint);
                        }
                    }
                    break;
                case "keepfitACTION_NOTIFY_DEVICE_OTA_DISABLE":
                    boolean bShowOtaWarn = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
                    if (ivSetting != null) {
                        if (bleDeviceItem == null) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting);
                        } else if (bShowOtaWarn) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring);
                        } else {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch);
                        }
                    }
                    break;
                case "keepfitACTION_INCOMING_PHONE_NUM":
                    String incomingPhoneNum = intent.getStringExtra("incomingNumber");
                    // The number is stored as received, including null when the extra is absent.
                    iBraceletplusHelper.addRunningData("P_LATEST_INCOMING_PHONE_NUM", incomingPhoneNum);
                    break;
            }
        }
    };

    /**
     * Returning true marks the message as handled. The result bundle is not read here.
     */
    private Handler checkDialServerInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return true;
        }
    });

    /**
     * Runs on a worker thread started from the FUNCTION_CHANGED case.
     */
    private Runnable checkDialServerInfoRunnable = new Runnable() {
        @Override
        public void run() {
            saveLog("checkDialServerInfoRunnable in dial market activity");
            saveLog("checkDialServerInfoRunnable macid:  " + macid);
            // Both keys are suffixed with "-" plus macid, so each device keeps its own values. The
            // default is "default" when nothing is stored.
            String productType = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTTYPE" + "-" + macid, "default");
            String productId = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTID" + "-" + macid, "default");

            // Type and id are joined with no separator. For example, "A" and "B" give "AB".
            String jsonString = checkDialServerInfo(productType + productId);

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", jsonString);
            message.setData(bundle);

            checkDialServerInfoHandler.sendMessage(message);
        }
    };

    /**
     * Parses one fixed 20-token hex string into 64 flags and logs them.
     */
    private void testDemoData2() {
        String table = "20 6E E8 1B C7 07 BE 00 00 00 00 00 00 00 00 00 00 00 00 00";
        String[] tableArray = table.split(" ");

        // Tokens 1 to 8 are read and token 0 is skipped. Each two-digit hex token gives 0 to 255,
        // for example "0B" gives 11.
        int aa = Integer.parseInt(tableArray[1], 16);
        int bb = Integer.parseInt(tableArray[2], 16);
        int cc = Integer.parseInt(tableArray[3], 16);
        int dd = Integer.parseInt(tableArray[4], 16);
        int ee = Integer.parseInt(tableArray[5], 16);
        int ff = Integer.parseInt(tableArray[6], 16);
        int gg = Integer.parseInt(tableArray[7], 16);
        int hh = Integer.parseInt(tableArray[8], 16);

        boolean[] openFunctionList = null;

        // function_List
        boolean[] booleanArr = DupMainActivity.getListByBit(aa);
        boolean[] booleanArr2 = DupMainActivity.getListByBit(bb);
        boolean[] booleanArr3 = DupMainActivity.getListByBit(cc);
        boolean[] booleanArr4 = DupMainActivity.getListByBit(dd);

        boolean[] booleanArr5 = DupMainActivity.getListByBit(ee);
        boolean[] booleanArr6 = DupMainActivity.getListByBit(ff);
        boolean[] booleanArr7 = DupMainActivity.getListByBit(gg);
        boolean[] booleanArr8 = DupMainActivity.getListByBit(hh);

        // Token k (1 to 8) fills indices 8(k-1) to 8(k-1)+7 of the result.
        openFunctionList = DupMainActivity.concatAll(booleanArr, booleanArr2, booleanArr3, booleanArr4, booleanArr5, booleanArr6, booleanArr7, booleanArr8);

        String functionString = String.valueOf(openFunctionList);
        saveLog(functionString);

        // Index 19 is 2*8+3, which is bit 3 (value 8) of the third parsed token, cc.
        String logStr = String.valueOf(openFunctionList[19]);
        saveLog(logStr);

        String log = "";
        // Builds a comma-separated list of all 64 flags with a trailing comma.
        for (int i = 0; i < openFunctionList.length; i++) {
            log = log + openFunctionList[i] + ",";
        }

        saveLog("onGetBandFunction " + log);
    }

}
