package com.lanratra.ibraceletplus.aigoband.main;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.service.NLService;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.DownloadFile;
import com.lanratra.ibraceletplus.aigoband.util.MusicInfo;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {
    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private String btBondDeviceMac = "";
    private BluetoothA2dp mBluetoothA2dp;
    private ComponentName mNotifyReceiveService;
    private MediaSessionManager mediaSessionManager;
    private boolean bAlerted = false;
    private List<String> listMusicAppSupported = new ArrayList<>();
    private List<String> listMusicAppNeedAutoPlay = new ArrayList<>();
    private String kugouPackageName = "com.kugou.android";
    private String neteaseMusicPackageName = "com.netease.cloudmusic";
    private String qqMusicPackageName = "com.tencent.qqmusic";
    private String qqMusicPadPackageName = "com.tencent.qqmusicpad";
    private String xiamiMusicPackageName = "fm.xiami.main";
    private String miguMusicPackageName = "cmccwm.mobilemusic";
    private String huaweiMusicPackageName = "com.android.mediacenter";
    private String qingtingMusicPackageName = "fm.qingting.qtradio";
    private String lizhiMusicPackageName = "com.yibasan.lizhifm";
    private String tencentRadioMusicPackageName = "com.tencent.radio";
    private String ximalayaMusicPackageName = "com.ximalaya.ting.android";
    private String ximalayaKidMusicPackageName = "com.ximalaya.ting.kid";
    private String youtubeMusicPackageName = "com.google.android.apps.youtube.music";
    private String mixerBoxLiteMusicPackageName = "mbinc12.mb32b";
    private String mixerBoxProMusicPackageName = "mb32r.musica.gratis.music.player.free.download";
    private String jiubangMusicPackageName = "com.jiubang.go.music";
    private String piMusicPackageName = "com.Project100Pi.themusicplayer";
    private String audiomackMusicPackageName = "com.audiomack";
    private String audifyMusicPackageName = "com.musicplayer.playermusic";
    private String kuwoMusicPackageName = "cn.kuwo.player";
    private String kuwohdMusicPackageName = "cn.kuwo.kwmusichd";
    private String yuntinMusicPackageName = "com.shinyv.cnr";
    private String doubanMusicPackageName = "com.douban.radio";
    private String unknownMusicPackageName = "com.android.bbkmusic";
    private String musicPlayerPackageName = "com.vmons.mediaplayer.music";
    private String googleMusicPackageName = "com.google.android.music";
    private String miuiMusicPackageName = "com.miui.player";
    private String miuiVideoPackageName = "com.miui.video";
    private String melonPlayerPackageName = "com.iloen.melon";
    private String ktMusicPackageName = "com.ktmusic.geniemusic";
    private String bugsPlayerPackageName = "com.neowiz.android.bugs";
    private String samsungChnPlayerPackageName = "com.samsung.android.app.music.chn";
    private String samsungChnPlayerPackageName2 = "com.sec.android.app.music";
    private String samsungChnPlayerPackageName3 = "com.samsung.musicplus";
    private String sonyericssonMusicPackageName = "com.sonyericsson.music";
    private String shaibanPlayerPackageName4 = "com.shaiban.audioplayer.mplayer";
    private String honorMusicPackageName = "com.huawei.music";
    private String honorMusicPackageName2 = "com.huawei.mediacontroller";
    private String hongmiMusicPackageName = "com.heytap.music";
    private String yandexMusicPackageName = "ru.yandex.music";
    private String tidalMusicPackageName = "com.aspiro.tidal";
    private String youtubeMusicPackageName2 = "com.google.android.youtube";
    private String oppoMusicPackageName = "com.oppo.music";
    private String gaanaMusicPackageName = "com.gaana";
    private String spotifyMusicPackageName = "com.spotify.music";
    private String amazonMusicPackageName = "com.amazon.mp3";
    protected List<MusicInfo> listMusic = new ArrayList<>();

    private void initMedia() {
        this.mediaSessionManager = (MediaSessionManager) getSystemService("media_session");
        this.mNotifyReceiveService = new ComponentName(this, NLService.class);
        this.listMusicAppSupported.add(this.kugouPackageName);
        this.listMusicAppSupported.add(this.neteaseMusicPackageName);
        this.listMusicAppSupported.add(this.yuntinMusicPackageName);
        this.listMusicAppSupported.add(this.huaweiMusicPackageName);
        this.listMusicAppSupported.add(this.qqMusicPackageName);
        this.listMusicAppSupported.add(this.qqMusicPadPackageName);
        this.listMusicAppSupported.add(this.xiamiMusicPackageName);
        this.listMusicAppSupported.add(this.qingtingMusicPackageName);
        this.listMusicAppSupported.add(this.lizhiMusicPackageName);
        this.listMusicAppSupported.add(this.ximalayaMusicPackageName);
        this.listMusicAppSupported.add(this.kuwoMusicPackageName);
        this.listMusicAppSupported.add(this.kuwohdMusicPackageName);
        this.listMusicAppSupported.add(this.doubanMusicPackageName);
        this.listMusicAppSupported.add(this.jiubangMusicPackageName);
        this.listMusicAppSupported.add(this.piMusicPackageName);
        this.listMusicAppSupported.add(this.spotifyMusicPackageName);
        this.listMusicAppSupported.add(this.mixerBoxLiteMusicPackageName);
        this.listMusicAppSupported.add(this.mixerBoxProMusicPackageName);
        this.listMusicAppSupported.add(this.youtubeMusicPackageName);
        this.listMusicAppSupported.add(this.miguMusicPackageName);
        this.listMusicAppSupported.add(this.tencentRadioMusicPackageName);
        this.listMusicAppSupported.add(this.audifyMusicPackageName);
        this.listMusicAppSupported.add(this.audiomackMusicPackageName);
        this.listMusicAppSupported.add(this.unknownMusicPackageName);
        this.listMusicAppSupported.add(this.musicPlayerPackageName);
        this.listMusicAppSupported.add(this.ximalayaKidMusicPackageName);
        this.listMusicAppSupported.add(this.googleMusicPackageName);
        this.listMusicAppSupported.add(this.miuiMusicPackageName);
        this.listMusicAppSupported.add(this.miuiVideoPackageName);
        this.listMusicAppSupported.add(this.melonPlayerPackageName);
        this.listMusicAppSupported.add(this.ktMusicPackageName);
        this.listMusicAppSupported.add(this.bugsPlayerPackageName);
        this.listMusicAppSupported.add(this.samsungChnPlayerPackageName);
        this.listMusicAppSupported.add(this.samsungChnPlayerPackageName2);
        this.listMusicAppSupported.add(this.samsungChnPlayerPackageName3);
        this.listMusicAppSupported.add(this.sonyericssonMusicPackageName);
        this.listMusicAppSupported.add(this.youtubeMusicPackageName2);
        this.listMusicAppSupported.add(this.hongmiMusicPackageName);
        this.listMusicAppSupported.add(this.honorMusicPackageName);
        this.listMusicAppSupported.add(this.honorMusicPackageName2);
        this.listMusicAppSupported.add(this.shaibanPlayerPackageName4);
        this.listMusicAppSupported.add(this.yandexMusicPackageName);
        this.listMusicAppSupported.add(this.tidalMusicPackageName);
        this.listMusicAppSupported.add(this.gaanaMusicPackageName);
        this.listMusicAppSupported.add(this.oppoMusicPackageName);
        this.listMusicAppSupported.add(this.amazonMusicPackageName);
        this.listMusicAppNeedAutoPlay.add(this.samsungChnPlayerPackageName);
        this.listMusicAppNeedAutoPlay.add(this.samsungChnPlayerPackageName2);
        this.listMusicAppNeedAutoPlay.add(this.samsungChnPlayerPackageName3);
        this.listMusicAppNeedAutoPlay.add(this.sonyericssonMusicPackageName);
    }

    // Returns the active media session controller of the given package, or null if none is active.
    public MediaControllerCompat findMediaControl(String pkgName) {
        try {
            List<MediaController> mediaControllerList = this.mediaSessionManager.getActiveSessions(this.mNotifyReceiveService);
            for (MediaController mediaController : mediaControllerList) {
                MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(this, MediaSessionCompat.Token.fromToken(mediaController.getSessionToken()));
                if (pkgName.equals(mediaControllerCompat.getPackageName())) {
                    return mediaControllerCompat;
                }
            }
        } catch (Exception e) {
            saveLog("findMediaControl failed" + e.getMessage());
        }
        return null;
    }

    private void playOrPause(String currPkgName) {
        if (isUseAudioManagerKey(currPkgName)) {
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 85));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 85));
        } else {
            MediaControllerCompat mediaController = findMediaControl(currPkgName);
            boolean isPlay = ((AudioManager) getSystemService("audio")).isMusicActive();
            if (mediaController != null) {
                saveLog("playOrPause->pkgName:" + mediaController.getPackageName());
                boolean bDispatch_down = mediaController.dispatchMediaButtonEvent(new KeyEvent(85, 0));
                boolean bDispatch_up = mediaController.dispatchMediaButtonEvent(new KeyEvent(85, 1));
                if (!bDispatch_down || !bDispatch_up) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        if (isPlay) {
                            transportControls.pause();
                        } else {
                            transportControls.play();
                        }
                    }
                }
            }
        }
    }

    private void nextMusic(String currPkgName) {
        if (isUseAudioManagerKey(currPkgName)) {
            saveLog("使用audioManger key方式");
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 87));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 87));
        } else {
            MediaControllerCompat mediaController = findMediaControl(currPkgName);
            boolean isPlay = ((AudioManager) getSystemService("audio")).isMusicActive();
            if (mediaController != null) {
                saveLog("nextMusic->pkgName:" + mediaController.getPackageName());
                boolean bDispatch_down = mediaController.dispatchMediaButtonEvent(new KeyEvent(87, 0));
                boolean bDispatch_up = mediaController.dispatchMediaButtonEvent(new KeyEvent(87, 1));
                if (!bDispatch_down || !bDispatch_up) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        transportControls.skipToNext();
                    }
                    if (this.listMusicAppNeedAutoPlay.contains(currPkgName) && !isPlay) {
                        transportControls.play();
                    }
                }
            }
        }
    }

    private void lastMusic(String currPkgName) {
        if (isUseAudioManagerKey(currPkgName)) {
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 88));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 88));
        } else {
            MediaControllerCompat mediaController = findMediaControl(currPkgName);
            boolean isPlay = ((AudioManager) getSystemService("audio")).isMusicActive();
            if (mediaController != null) {
                saveLog("lastMusic->pkgName:" + mediaController.getPackageName());
                boolean bDispatch_down = mediaController.dispatchMediaButtonEvent(new KeyEvent(88, 0));
                boolean bDispatch_up = mediaController.dispatchMediaButtonEvent(new KeyEvent(88, 1));
                if (!bDispatch_down || !bDispatch_up) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        transportControls.skipToPrevious();
                    }
                    if (this.listMusicAppNeedAutoPlay.contains(currPkgName) && !isPlay) {
                        transportControls.play();
                    }
                }
            }
        }
    }

    public void opMusic(String action) {
        List<String> listMusicAppDownUp_Down = new ArrayList<>();
        listMusicAppDownUp_Down.add(this.kugouPackageName);
        listMusicAppDownUp_Down.add(this.neteaseMusicPackageName);
        listMusicAppDownUp_Down.add(this.yuntinMusicPackageName);
        listMusicAppDownUp_Down.add(this.huaweiMusicPackageName);
        listMusicAppDownUp_Down.add(this.miuiVideoPackageName);
        listMusicAppDownUp_Down.add(this.melonPlayerPackageName);
        listMusicAppDownUp_Down.add(this.ktMusicPackageName);
        listMusicAppDownUp_Down.add(this.bugsPlayerPackageName);
        List<String> listMusicAppMediaKey = new ArrayList<>();
        listMusicAppMediaKey.add(this.qqMusicPackageName);
        listMusicAppMediaKey.add(this.qqMusicPadPackageName);
        listMusicAppMediaKey.add(this.xiamiMusicPackageName);
        listMusicAppMediaKey.add(this.qingtingMusicPackageName);
        listMusicAppMediaKey.add(this.lizhiMusicPackageName);
        listMusicAppMediaKey.add(this.ximalayaMusicPackageName);
        listMusicAppMediaKey.add(this.kuwoMusicPackageName);
        listMusicAppMediaKey.add(this.kuwohdMusicPackageName);
        listMusicAppMediaKey.add(this.doubanMusicPackageName);
        listMusicAppMediaKey.add(this.jiubangMusicPackageName);
        listMusicAppMediaKey.add(this.piMusicPackageName);
        listMusicAppMediaKey.add(this.spotifyMusicPackageName);
        listMusicAppMediaKey.add(this.mixerBoxLiteMusicPackageName);
        listMusicAppMediaKey.add(this.mixerBoxProMusicPackageName);
        listMusicAppMediaKey.add(this.honorMusicPackageName);
        listMusicAppMediaKey.add(this.honorMusicPackageName2);
        listMusicAppMediaKey.add(this.yandexMusicPackageName);
        listMusicAppMediaKey.add(this.amazonMusicPackageName);
        listMusicAppMediaKey.add(this.gaanaMusicPackageName);
        List<String> listMusicAppMediaKey_Special = new ArrayList<>();
        listMusicAppMediaKey_Special.add(this.youtubeMusicPackageName);
        listMusicAppMediaKey_Special.add(this.youtubeMusicPackageName2);
        List<String> listMusicAppAudioManager_Down = new ArrayList<>();
        listMusicAppAudioManager_Down.add(this.miuiMusicPackageName);
        listMusicAppAudioManager_Down.add(this.miguMusicPackageName);
        listMusicAppAudioManager_Down.add(this.tencentRadioMusicPackageName);
        listMusicAppAudioManager_Down.add(this.audifyMusicPackageName);
        listMusicAppAudioManager_Down.add(this.audiomackMusicPackageName);
        listMusicAppAudioManager_Down.add(this.unknownMusicPackageName);
        listMusicAppAudioManager_Down.add(this.musicPlayerPackageName);
        listMusicAppAudioManager_Down.add(this.ximalayaKidMusicPackageName);
        listMusicAppAudioManager_Down.add(this.samsungChnPlayerPackageName);
        listMusicAppAudioManager_Down.add(this.samsungChnPlayerPackageName2);
        listMusicAppAudioManager_Down.add(this.samsungChnPlayerPackageName3);
        listMusicAppAudioManager_Down.add(this.sonyericssonMusicPackageName);
        listMusicAppAudioManager_Down.add(this.shaibanPlayerPackageName4);
        listMusicAppAudioManager_Down.add(this.hongmiMusicPackageName);
        listMusicAppAudioManager_Down.add(this.tidalMusicPackageName);
        listMusicAppAudioManager_Down.add(this.oppoMusicPackageName);
        if (action.equals("togglepause")) {
            boolean isPlay = ((AudioManager) getSystemService("audio")).isMusicActive();
            if (isPlay) {
                actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 127);
            } else {
                actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 126);
            }
        } else if (action.equals("next")) {
            actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 87);
        } else if (action.equals("pre")) {
            actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 88);
        } else if (action.equals("stop")) {
            actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 86);
        }
    }

    public List<String> getRunningApp() {
        List<String> listRunningApp = new ArrayList<>();
        this.listMusic = loadMusicRunningList();
        for (int i = 0; i < this.listMusic.size(); i++) {
            String pkgName = this.listMusic.get(i).getPkgName();
            saveLog("getRunningApp running:  " + pkgName);
            listRunningApp.add(pkgName);
        }
        return listRunningApp;
    }

    private List<MusicInfo> loadMusicRunningList() {
        List<MusicInfo> listMusic = new ArrayList<>();
        if (isSysNotifyEnabled()) {
            try {
                List<MediaController> mediaControllerList = this.mediaSessionManager.getActiveSessions(this.mNotifyReceiveService);
                if (!mediaControllerList.isEmpty()) {
                    for (MediaController mediaController : mediaControllerList) {
                        MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(this, MediaSessionCompat.Token.fromToken(mediaController.getSessionToken()));
                        MusicInfo musicInfo = new MusicInfo();
                        String pkgName = mediaControllerCompat.getPackageName();
                        musicInfo.setPkgName(pkgName);
                        saveLog("loadMusicRunningList :  " + pkgName);
                        listMusic.add(musicInfo);
                    }
                }
            } catch (Exception e) {
                saveLog("loadMusicRunningList failed" + e.getMessage());
            }
        }
        return listMusic;
    }

    private void connect(BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0) {
            saveLog("Manifest.permission.BLUETOOTH_CONNECT not granted.");
            return;
        }
        saveLog("call device create bond function.");
        try {
            device.createBond();
        } catch (Exception e) {
            saveLog("createBond failed" + e.getMessage());
        }
    }

    private boolean connectA2dpAndHeadSet(Class clzA2DP, BluetoothProfile bluetoothA2DP, BluetoothDevice device) {
        setPriority(device, 100);
        try {
            Method connect = clzA2DP.getMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(bluetoothA2DP, device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean disConnectA2dpAndHeadSet(Class clzA2DP, BluetoothProfile bluetoothA2DP, BluetoothDevice device) {
        setPriority(device, 0);
        try {
            Method disConnect = clzA2DP.getMethod("disconnect", BluetoothDevice.class);
            disConnect.setAccessible(true);
            disConnect.invoke(bluetoothA2DP, device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Calls the hidden BluetoothA2dp.setPriority through reflection.
    private void setPriority(BluetoothDevice device, int priority) {
        if (this.mBluetoothA2dp == null) {
            return;
        }
        try {
            Method setPriority = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, Integer.TYPE);
            setPriority.setAccessible(true);
            setPriority.invoke(this.mBluetoothA2dp, device, Integer.valueOf(priority));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDiscovery(String deviceMac) {
        this.btBondDeviceMac = deviceMac;
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
        if (btA.isDiscovering()) {
            btA.cancelDiscovery();
        }
        btA.startDiscovery();
        saveLog("start class bt discovery to find the device mac: " + deviceMac);
    }

    private String checkDialServerInfo(String dialId) {
        try {
            String remotePath = String.format("http://download.dialserver.example/apps/smartband/keepfit/dialinfo/%1$s/dail.json", dialId);
            HttpPost httpPost = new HttpPost(remotePath);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            return EntityUtils.toString(defaultHttpClient.execute(httpPost).getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void downloadFirmware(String downloadPath, String newfw) {
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware");
        if (path.length() != 0) {
            if (!isInsideDir(path, newfw)) {
                saveLog("downloadFirmware invalid file name: " + newfw);
                return;
            }
            String directory = path + "/" + newfw;
            Date date = new Date();
            String url = downloadPath + "?t=" + String.valueOf(date.getTime());
            new DownloadFile(this, url, directory, "keepfitACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST").execute(new String[0]);
        }
    }

    private void downloadDialImg(String downloadPath, String dialimg) {
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/dailimgs");
        if (path.length() != 0) {
            if (!isInsideDir(path, dialimg)) {
                saveLog("downloadDialImg invalid file name: " + dialimg);
                return;
            }
            String directory = path + "/" + dialimg;
            Date date = new Date();
            String url = downloadPath + "?t=" + String.valueOf(date.getTime());
            new DownloadFile(this, url, directory, "keepfitACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST").execute(new String[0]);
        }
    }

    private static boolean isInsideDir(String baseDir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + "/" + name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkNotification() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (!this.bAlerted) {
                new android.app.AlertDialog.Builder(this).setMessage(R.string.permission_post_notification).setNegativeButton(R.string.action_cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            if (Build.VERSION.SDK_INT >= 26) {
                                intent.putExtra("android.provider.extra.APP_PACKAGE", DupMainActivity.this.getPackageName());
                                intent.putExtra("android.provider.extra.CHANNEL_ID", DupMainActivity.this.getApplicationInfo().uid);
                            } else {
                                intent.putExtra("app_package", DupMainActivity.this.getPackageName());
                                intent.putExtra("app_uid", DupMainActivity.this.getApplicationInfo().uid);
                            }
                            DupMainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent2 = new Intent();
                            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent2.setData(Uri.fromParts("package", DupMainActivity.this.getPackageName(), null));
                            DupMainActivity.this.startActivity(intent2);
                        }
                    }
                }).show();
                this.bAlerted = true;
                return;
            }
            return;
        }
        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_ENABLE_PERMISSION"));
    }

    private class InsertGoogleFitTask extends AsyncTask<Boolean, Integer, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            boolean enableGoogleFit = Boolean.parseBoolean(DupMainActivity.iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
            DupMainActivity.this.insertGoogleFit(enableGoogleFit);
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
        }
    }

    private void updateLocationUI() {
    }

    public static int getSleepOffset() {
        return -10800;
    }

    private String getBluetoothAddress() {
        return null;
    }
}
