package com.lanratra.ibraceletplus.aigoband.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ImageUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.luck.picture.lib.thread.PictureThreadUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FragmentMain extends BaseFragment {
    /**
     * 在你的Fragment （Activity）的onDestroyView （onDestroy）中一定要调用
     * ButterKnife.bind()返回对象的unind方法来解绑。
     * 因为在使用Fragment时，它的生命周期和view的生命周期是不一样的，在每次打开页面时onCreat方法只会第一次调用，onDestroy()，onCreat（）
     * 都不会再执行了，但是onDestroyView（）、onCreateView（）还是会执行。当你在onCreateView()中绑定了你的控件并在onDestroyView中解绑掉时，
     * 这样再次打开这个页面就不会提示没有绑定的异常了
     */
    private Unbinder unbinder;
    private String TAG = this.getClass().getSimpleName();
    private View view;
    private DupMainActivity dupMainActivity;
    private boolean bClickShare = false;

    //图标
    @BindView(R.id.ivState)
    ImageView ivState;
    @BindView(R.id.tvToday)
    TextView tvToday;


    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    private long lastReceiveTimestamp;
    private int receiveCnt;

    private Calendar calenderToday = Calendar.getInstance();
    /**
     * -1 means no page is current; the index fields below use the same value to mean the page does
     * not exist.
     */
    private int indexCurrent = -1;
    private int stepGoal = 0;
    private String macid = "";
    private String mid="";
    private float height = 0.0f, weight = 0.0f;
    /**
     * 0 means no health tab is selected, which switches the is* checks to the per-page indices.
     */
    private int idHealth = 0;

    private boolean bHeart = false;
    private int indexHealth = -1, indexHeart = -1, indexBlood = -1, indexOxygen = -1;
    private boolean isTest = false;
    private boolean bTemperature = false;
    private boolean bBlood = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView");
        // The inflated view is kept across onCreateView calls. It must be detached from its old
        // parent before it is returned again, because a View can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tabhost_main, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Binding is redone for each view lifecycle and released in onDestroyView, as described in
        // the unbinder note above.
        unbinder = ButterKnife.bind(this, view);

        initData();
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(TAG, "onDestroyView");
        // br is registered in initData on every onCreateView, so it has to be unregistered here
        // once per view lifecycle.
        getActivity().unregisterReceiver(br);
        unbinder.unbind();

        // The sync flag is cleared both in memory and in storage, so the next view can start a
        // sync.
        dupMainActivity.bSync = false;
        saveServiceSyncState(dupMainActivity.bSync);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(TAG, "onPause");
        try {
            // Only the first active mode in this chain is switched off. Temperature is kept
            // running when the pause comes from the share dialog (bClickShare), but heart rate and
            // blood pressure are stopped either way.
            if (bHeart) {
                DupMainActivity.mService.setHeartRateMode(false, 0, 0);
                setBTest(false);
            } else if (bBlood) {
                DupMainActivity.mService.setBloodPressureMode(false);
                setBTest(false);
            } else if (bTemperature) {
                if (!bClickShare) {
                    bTemperature = false;
                    DupMainActivity.mService.setTemperatureMode(false);
                    setBTest(false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void autoSync() {
        // The last history end is stored per device under the key combined with macid and mid, in
        // seconds.
        long historyEnd = Long.parseLong(iBraceletplusHelper.getRunningData("keepfitACTION_START_HISTORY_END"
                + macid+mid, "0"));
        long interval = System.currentTimeMillis() / 1000 - historyEnd;
        Log.i(TAG, String.format("sync: interval=%s mac=%s service=%s bSync=%s",
                interval, macid, DupMainActivity.mService, dupMainActivity.bSync));

        if (dupMainActivity.bSync) {
            return;
        }
        // Sync runs only when at least 5 minutes (300 s) have passed since the last stored history
        // end, a device mac is known, and the service is bound.
        if (interval >= 5 * 60 && !macid.equals("") && DupMainActivity.mService != null) {
            Date dToday = DateUtil.getDateOffset(new Date(historyEnd * 1000), 0);
            long timestamp = dToday.getTime() / 1000;

            dToday = DateUtil.getDateOffset(new Date(), 0);
            long timestampToday = dToday.getTime() / 1000;
            // The long difference is cast to int before dividing by 86400. A stored "0" (never
            // synced) gives a large day count, and the clamp below turns it into 6.
            int days = (int) (timestampToday - timestamp) / (24 * 60 * 60);

            // The requested history is kept between 0 and 6 days back. For example, a last sync
            // three days ago gives days = 3 and is passed to getDataByDay unchanged.
            if (days > 6) {
                days = 6;
            } else if (days < 0) {
                days = 0;
            }

            // The sync window ends now and starts `days` days before now, both in seconds.
            dupMainActivity.timeSyncEnd = System.currentTimeMillis() / 1000;
            dupMainActivity.timeSyncStart = DateUtil.getDateOffset(new Date(), (-1) * days).getTime() / 1000;
            Log.i(TAG, days + " " + dupMainActivity.timeSyncStart + " -> " + dupMainActivity.timeSyncEnd);
            try {
                if (DupMainActivity.mService != null) {
                    // The flag is set and persisted before any command goes to the service, so a
                    // second call from onResume or the sync icon returns early at the bSync check.
                    dupMainActivity.bSync = true;
                    saveServiceSyncState(dupMainActivity.bSync);

                    DupMainActivity.mService.setDeviceTime();

                    final String appId = SysUtil.getPhoneUniqueId(dupMainActivity.sharedPreferences);
                    saveLog("set appId before autoSync : " + appId);
                    DupMainActivity.mService.setAppId(appId);

                    DupMainActivity.mService.getDataByDay(1, days);

                    dupMainActivity.postClick();
                    dupMainActivity.postSync();

                    iBraceletplusHelper.addRunningData("keepfit.SYNC_PROGRESS", "0");
                }
                // The clamped day count is recorded even when no service call was made.
                iBraceletplusHelper.addRunningData("P_SYNC_HISTORY_DAY", String.valueOf(days));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveServiceSyncState(boolean state) {
        // This stores bSync as "1" or "0" under keepfit.SYNC_PROCESSING.
        if (state) {
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "1");
        } else {
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");
        // When coming back from sharing, the reload and auto-sync are skipped; the flag is then
        // cleared for every later resume.
        if (!bClickShare) {
            initCommon();

            Date dToday = DateUtil.getDateOffset(new Date(), 0);
            long timestamp = dToday.getTime() / 1000;

            long stepTimestamp = Long.parseLong(iBraceletplusHelper.getRunningData(
                    "P_TEMP_STEP_TIMESTAMP" + macid, "0"));
            // The per-device counters are zeroed once a day. A missing key reads as "0" and always
            // resets them. Storing the current time means later resumes on the same day keep the
            // values.
            if (stepTimestamp < timestamp) {
                iBraceletplusHelper.addRunningData("P_TEMP_STEP_TIMESTAMP" + macid,
                        String.valueOf(System.currentTimeMillis() / 1000));
                iBraceletplusHelper.addRunningData("P_TEMP_STEP" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_DISTANCE" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_CALORIE" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_STEP_TIME" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_HEARTRATE" + macid, String.valueOf(0));
            }

            PictureThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();

                    initMain();

                }
            });

            autoSync();
        }
        bClickShare = false;
    }


    @OnClick(R.id.ivShare)
    void onIvShareClick() {
        // This is set before the screenshot so the pause and resume caused by the share dialog
        // neither stop temperature mode nor reload the page.
        bClickShare = true;
        //获取屏幕截图
        Bitmap bitmap = ImageUtil.takeScreenShot(getActivity());
        //保存图片
        String fullpath = SysUtil.createSDCardDir(getContext(), "/JYouPro/imgs");
        // The millisecond timestamp in the name keeps each screenshot file distinct.
        String filePath = fullpath + "/" + System.currentTimeMillis() + "share.jpg";
        ImageUtil.saveBitmap(bitmap, filePath);
        // 开始分享
        dupMainActivity.showShareDialog(bitmap, filePath);
    }

    private void shareImage(Bitmap bitmap) {
        String permison = "";
        // The image is shared only when the storage permission is already granted; otherwise
        // nothing happens.
        boolean isHave = CheckUtil.checkPermission(dupMainActivity, permison, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        if (isHave) {
            //分享图片
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);//启动分享发送的属性

            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(dupMainActivity.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "Share picture");//分享发送的文本
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
        }
    }

    @OnClick(R.id.ivState)
    void OnClickivState() {
        ViewUtil.startRotate(ivState);
        long historyEnd = Long.parseLong(iBraceletplusHelper.getRunningData("keepfitACTION_START_HISTORY_END"
                + macid+mid, "0"));
        long interval = System.currentTimeMillis() / 1000 - historyEnd;
        // If the last sync ended under 300 seconds ago, the stored end is moved back to now - 300,
        // so autoSync's interval check passes and a manual tap always syncs. For example, a sync
        // 60 s ago is stored as now - 300, which gives an interval of 300.
        if (interval < 5 * 60) {
            iBraceletplusHelper.addRunningData("keepfitACTION_START_HISTORY_END" + macid+mid,
                    String.valueOf(System.currentTimeMillis() / 1000 - 5 * 60));
        }
        // The toast only informs the user; autoSync still runs and returns at once while bSync is
        // true.
        if (dupMainActivity.bSync) {
            Toast.makeText(getActivity(), getString(R.string.device_syncing), Toast.LENGTH_SHORT).show();
        }
        autoSync();
    }

    private boolean isHeart() {
        // With idHealth 0 each measurement has its own page index. Otherwise the current page must
        // be the health page and the selected health tab must match.
        if (idHealth == 0) {
            if (indexCurrent != indexHeart) {
                return false;
            }
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthHeart) {
            return false;
        }
        return true;
    }

    private boolean isBlood() {
        if (idHealth == 0) {
            if (indexCurrent != indexBlood) {
                return false;
            }
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthBlood) {
            return false;
        }
        return true;
    }

    private boolean isOxygen() {
        if (idHealth == 0) {
            if (indexCurrent != indexOxygen) {
                return false;
            }
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthOxygen) {
            return false;
        }
        return true;
    }

    private boolean isEcg() {
        // ECG and temperature exist only as health tabs, so they are never current while idHealth
        // is 0.
        if (idHealth == 0) {
            return false;
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthEcg) {
            return false;
        }
        return true;
    }

    private boolean isTemperature() {
        if (idHealth == 0) {
            return false;
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthTemperature) {
            return false;
        }
        return true;
    }

    /**
     * The array index is the sport mode. It holds 139 entries, which equals maxSportModeCnt.
     */
    private int[] iaNameSport = new int[]{R.string.Walk_Text2, R.string.sport_run,
            R.string.sport_cycle, R.string.sport_climb, R.string.sport_swim, R.string.sport_badmiton, R.string.sport_tabletennis,
            R.string.sport_basketball, R.string.sport_football, R.string.sport_ropeskipping, R.string.sport_tennis, R.string.sport_unknown,
            R.string.sport_baseball, R.string.sport_yoga, R.string.sport_bellball, R.string.sport_boxing, R.string.sport_dumbbel,
            R.string.sport_elliptical_machine, R.string.sport_fencing, R.string.sport_golf, R.string.sport_hockey, R.string.sport_rowing_machine,
            R.string.sport_football_us, R.string.sport_softball, R.string.sport_push_ups, R.string.sport_volleyball, R.string.Sport_Archery,
            R.string.Sport_Discus, R.string.Sport_Equestrian, R.string.Sport_Hammer, R.string.Sport_HorizontalBar, R.string.Sport_HighJump,
            R.string.Sport_Hurdles, R.string.Sport_Javelin, R.string.Sport_LongJump, R.string.Sport_PoleVault, R.string.Sport_PommelHorse,
            R.string.Sport_RelayRun, R.string.Sport_RhythmicGymnastics, R.string.Sport_ShootingSports, R.string.Sport_ShotPut, R.string.Sport_SteadyRings,
            R.string.Sport_TugofWar, R.string.Sport_Weightlifting, R.string.Sport_Cricket, R.string.Sport_Croquet, R.string.Sport_Handball,
            R.string.Sport_Squash, R.string.Sport_FreeSparring, R.string.Sport_Jujitsu, R.string.Sport_Karate, R.string.Sport_MartialArts,
            R.string.Sport_MuayThai, R.string.Sport_Taekwondo, R.string.Sport_Wrestling, R.string.Sport_BXM, R.string.Sport_IndoorCycling,
            R.string.Sport_MountainBiking, R.string.Sport_Ballet, R.string.Sport_BallroomDance, R.string.Sport_ModernDance, R.string.Sport_SqaureDancing,
            R.string.Sport_StreetDance, R.string.Sport_FreeClimbing, R.string.Sport_Paragliding, R.string.Sport_Parkour, R.string.Sport_Skydiving,
            R.string.Sport_WingsuitFlight, R.string.Sport_Barbell, R.string.Sport_CoreTraining, R.string.Sport_HIIT, R.string.Sport_HulaHoop,
            R.string.Sport_IndoorFitness, R.string.Sport_IndoorRunning, R.string.Sport_MixedAerobic, R.string.Sport_Other, R.string.Sport_Pilates,
            R.string.Sport_Rehabilitation, R.string.Sport_SitStill, R.string.Sport_Situps, R.string.Sport_Squat, R.string.Sport_StrengthTraining,
            R.string.Sport_Stretching, R.string.Sport_Fishing, R.string.Sport_Frisbee, R.string.Sport_Hunting, R.string.Sport_RockClimbing,
            R.string.Sport_RollerSkating, R.string.Sport_Skateboarding, R.string.Sport_Marathon, R.string.Sport_TrailRunning, R.string.Sport_AlpineSkiing,
            R.string.Sport_CrossCountrySkiing, R.string.Sport_Curling, R.string.Sport_DoubleBoardSkiing, R.string.Sport_FigureSkating, R.string.Sport_IceHockey,
            R.string.Sport_IndoorSkating, R.string.Sport_OutdoorSkiing, R.string.Sport_SkiJumping, R.string.Sport_Skiing, R.string.Sport_Snowboarding,
            R.string.Sport_Tobogganing, R.string.Sport_Motocross, R.string.Sport_BaseJumping, R.string.Sport_Racquetball, R.string.Sport_RollerSkis,
            R.string.Sport_Cheerleading, R.string.Sport_Hula, R.string.Sport_BenchPress, R.string.Sport_Crossfit, R.string.Sport_Deadlift,
            R.string.Sport_Push, R.string.Sport_Spinning, R.string.Sport_Treadmill, R.string.Sport_Warmup, R.string.Sport_Acrobatics,
            R.string.Sport_Trampoline, R.string.Sport_BodyPositive, R.string.Sport_FloatingGuru, R.string.Sport_Sides, R.string.Sport_HandicappedRacing,
            R.string.Sport_Climbing, R.string.Sport_Staircase, R.string.Sport_TightropeWalking, R.string.Sport_BeachVolleyball, R.string.Sport_FieldHockey,
            R.string.Sport_Floorball, R.string.Sport_Netball, R.string.Sport_RugbyDefensive, R.string.Sport_RugbySevens, R.string.Sport_Bobsleigh,
            R.string.Sport_FreestyleSkiing, R.string.Sport_Luge, R.string.Sport_NordicCombined, R.string.Sport_ShortTrackSpeedSkating, R.string.Sport_Skeleton,
            R.string.Sport_SkiLift, R.string.Sport_SpeedSkating};

    protected final int maxSportModeCnt = 139;

    private class closeHeartTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // params are {action, delay}. Action 1 schedules runnableCloseHeart and action 2
            // schedules runnableCloseBlood. Any other action, or fewer than two values, schedules
            // nothing.
            if (params.length < 2) {
                return null;
            }
            switch (params[0]) {
                case 1:
                    // The second value is passed unchanged as the delay to postDelayed.
                    handlerClose.postDelayed(runnableCloseHeart, params[1]);
                    break;
                case 2:
                    handlerClose.postDelayed(runnableCloseBlood, params[1]);
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    public void startCloseHeartTask(int action, int secs) {
        new closeHeartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{action, secs});
    }

    public void createData() {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    private void initData() {
        initCommon();

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitBATTERYDATA_BROADCAST");
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        filter.addAction("keepfitWALK_DATA_BROADCAST");
        filter.addAction("keepfitRUN_DATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_START");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END");
        filter.addAction("keepfitSENSORDATA_BROADCAST");
        filter.addAction("keepfitBLOOD_DATA_BROADCAST");
        filter.addAction("keepfitFUNCTION_CHANGED");
        filter.addAction("keepfitTEMPERATURE_DATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED");
        // The three-argument registerReceiver exists from API 26. With RECEIVER_NOT_EXPORTED, only
        // broadcasts from this app reach br.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(br, filter);
        }
    }

    private void loadDemoData() {
        new loadDemoSleepTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{});
    }

    private void initCommon() {
        calenderToday = Calendar.getInstance();
        calenderToday.setTime(new Date());
        dupMainActivity = (DupMainActivity) getActivity();
        // Unset values default to a height of 170, a weight of 60 and a step goal of 4000. A
        // non-numeric stored value makes the parse throw.
        height = Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170"));
        weight = Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));
        mid = dupMainActivity.getMid();
        macid = dupMainActivity.getMacid();
        stepGoal = Integer.parseInt(iBraceletplusHelper.getRunningData("P_GOAL_STEP", "4000"));
        tvToday.setText(DateUtil.getDateYMD(calenderToday.getTime()));
        // The receive counters start from zero again on each init.
        lastReceiveTimestamp = 0;
        receiveCnt = 0;
    }

    /**
     * The test runs for 4 minutes (240000 ms) and ticks every 1000 ms.
     */
    private int timeTest = 4 * 60 * 1000;
    private int timeInterval = 1000;
    // Test timer that broadcasts random temperature values every interval
    private CountDownTimer countDownTimer = new CountDownTimer(timeTest, timeInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            final long interval = millisUntilFinished - timeInterval;
            Log.i(TAG, "onTick " + interval);
            Random random = new Random();
            // The values are in hundredths of a degree. Surface temperature lies in 2500..2699 and
            // body temperature in 3500..3699, because (int)(nextFloat * 200) is 0..199.
            int surfaceTemp = (int) (25.0f * 100) + (int) (random.nextFloat() * 2.0f * 100);
            int bodyTemp = (int) (35.0f * 100) + (int) (random.nextFloat() * 2.0f * 100);
            Intent intent = new Intent("keepfitTEMPERATURE_DATA_BROADCAST");//通过Intent启动广播
            intent.putExtra("surfaceTemp", surfaceTemp);//bundle设置数据
            intent.putExtra("bodyTemp", bodyTemp);//bundle设置数据
            dupMainActivity.sendBroadcastWithPackage(intent);

            // When less than one tick remains, the timer is cancelled and onFinish is called by
            // hand, since a cancelled CountDownTimer does not call onFinish itself.
            if (interval < timeInterval) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
            isTest = false;
        }
    };
}
