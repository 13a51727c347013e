package com.lanratra.ibraceletplus.aigoband.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;
import butterknife.BindView;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentMain extends BaseFragment{

    private String TAG = getClass().getSimpleName();

    @BindView(R.id.tvToday)
    TextView tvToday;

    @BindView(R.id.sport_tasks_view)
    ProgressView vSport;

    private DupMainActivity dupMainActivity;

    private int progressSync = 0;   //同步进度折算
    private ArrayList<SportHistoryItem> alSport = new ArrayList<>();

    /**
     * The offset is captured once, when the fragment is created, and stamped on every queued
     * record.
     */
    private String timezone = new SimpleDateFormat("Z").format(new Date());
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    private String macid = "";
    private String mid = "";
    private float height = 0.0f;
    private float weight = 0.0f;



    /**获取广播，更新页面*/
    private class BleTask extends AsyncTask<String, Integer, String> {

        private final BroadcastReceiver.PendingResult pendingResult;
        private final Intent intent;

        private BleTask(BroadcastReceiver.PendingResult pendingResult, Intent intent) {
            this.pendingResult = pendingResult;
            this.intent = intent;
        }

        @Override
        protected String doInBackground(String... params) {
            String action = intent.getAction();


            int type, heart, step;
            long timestamp;
            SportHistoryItem sportHistoryItem;
            float distance;
            float calorie;

            // A null action makes the String switch throw NullPointerException.
            switch (action) {
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME":

                    type = this.intent.getIntExtra("type", 0);
                    timestamp = this.intent.getLongExtra("timestamp", 0);

                    step = this.intent.getIntExtra("step", 0);
                    heart = this.intent.getIntExtra("heart", 0);

                    String progress = iBraceletplusHelper.getRunningData("keepfit.SYNC_PROGRESS", "0");
                    int iBaseProgress = Integer.parseInt(progress);

                    // Percent of the sync window covered so far. Example: start 1000, end 2000,
                    // timestamp 1500 gives 50. If end equals start, the float division gives
                    // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                    int iProgressTemp = (int) (((timestamp - dupMainActivity.timeSyncStart) * 100f) / (dupMainActivity.timeSyncEnd - dupMainActivity.timeSyncStart));
                    if (iProgressTemp > progressSync) {
                        progressSync = iProgressTemp <= 100 ? iProgressTemp : 100;
                        int iPartNum = 3;    //default sport
                        if (type == 1 || type == 2) {  //活动历史
                            iPartNum = 1;
                        } else if (type == 3 || type == 12) {    //心率与体温历史
                            iPartNum = 2;
                        }
                        // Scales progress into this type's share above the stored base, with
                        // integer division. Example: base 20, raw 80 gives 40 for type 1/2, 60 for
                        // type 3/12 and 80 otherwise. progressSync keeps the scaled value, so the
                        // check above compares against it next time.
                        progressSync = (progressSync - iBaseProgress) * iPartNum / 3 + iBaseProgress;

                        publishProgress(progressSync);
                    }

                    if (type == 3) {    //心跳
                        // Readings of 0 and 255 are dropped and never queued.
                        if (heart != 0 && heart != 255) {
                            SportHistoryItem sportHistoryItem1 = new SportHistoryItem();
                            sportHistoryItem1.setHeartrate(heart);
                            sportHistoryItem1.setTimestamp(timestamp);
                            sportHistoryItem1.setTimezone(timezone);
                            sportHistoryItem1.setType(3);

                            alSport.add(sportHistoryItem1);
                        }
                    } else if (type == 12) {   //体温
                        // Temperature values arrive in hundredths in the step and heart extras and
                        // are divided by 100 on insert. Example: 3650 becomes 36.5.
                        SportHistoryItem sportHistoryItem1 = new SportHistoryItem();
                        sportHistoryItem1.setStep(step);
                        sportHistoryItem1.setHeartrate(heart);
                        sportHistoryItem1.setTimestamp(timestamp);
                        sportHistoryItem1.setTimezone(timezone);
                        sportHistoryItem1.setType(12);

                        alSport.add(sportHistoryItem1);
                    } else if (type == 101 || type == 102 || type == 104) {   //户外活动
                        sportHistoryItem = new SportHistoryItem();
                        sportHistoryItem.setType(type);
                        sportHistoryItem.setTimestamp(timestamp);
                        sportHistoryItem.setTimezone(timezone);

                        sportHistoryItem.setStep(step);
                        distance = ConvertUtil.getDistance(step, height);
                        boolean bNewDistance = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"));
                        boolean bNewDistance3 = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"));
                        // FUNCTION_NEW_DISTANCE3 takes precedence over FUNCTION_NEW_DISTANCE.
                        if (bNewDistance3) {
                            distance = ConvertUtil.getDistance3(step, height);
                        } else if (bNewDistance) {
                            distance = ConvertUtil.getDistance2(step, height);
                        }

                        // Type 102 scales distance by 10/6 (600 becomes 1000), and type 104 by 9/6
                        // (600 becomes 900). Both always use getCalorie. Only the remaining
                        // outdoor type switches to getCalorie3.
                        if (type == 102) {
                            distance = distance * 10 / 6;
                            calorie = ConvertUtil.getCalorie(distance * 1000, weight);
                        } else if (type == 104) {
                            distance = distance * 9 / 6;
                            calorie = ConvertUtil.getCalorie(distance * 1000, weight);
                        } else {
                            calorie = ConvertUtil.getCalorie(distance * 1000, weight);
                            if (bNewDistance3) {
                                calorie = ConvertUtil.getCalorie3(distance * 1000, weight);
                            }
                        }

                        sportHistoryItem.setDistance((int) distance);
                        sportHistoryItem.setCalorie((int) calorie);
                        alSport.add(sportHistoryItem);
                    } else if (type == 103 || (type >= 105 && type <= 239)) {   //其他运动，只记录卡路里
                        sportHistoryItem = new SportHistoryItem();
                        sportHistoryItem.setType(type);
                        sportHistoryItem.setTimestamp(timestamp);
                        sportHistoryItem.setTimezone(timezone);
                        sportHistoryItem.setCalorie(step * 10);
                        alSport.add(sportHistoryItem);
                    } else if (type == 1 || type == 2) {   //活动历史
                        sportHistoryItem = new SportHistoryItem();
                        sportHistoryItem.setStep(step);
                        distance = ConvertUtil.getDistance(step, height);
                        boolean bNewDistance = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"));
                        if (bNewDistance) distance = ConvertUtil.getDistance2(step, height);
                        // Unlike the outdoor branch, calorie here is computed from distance
                        // without the * 1000 factor.
                        calorie = ConvertUtil.getCalorie(distance, weight);
                        boolean bNewDistance3 = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"));
                        if (bNewDistance3) {
                            distance = ConvertUtil.getDistance3(step, height);
                            calorie = ConvertUtil.getCalorie3(distance, weight);
                        }
                        sportHistoryItem.setDistance((int) (distance));
                        sportHistoryItem.setCalorie((int) (calorie));
                        sportHistoryItem.setTimestamp(timestamp);
                        sportHistoryItem.setTimezone(timezone);
                        sportHistoryItem.setType(type);
                        alSport.add(sportHistoryItem);
                    }

                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END":
                    type = this.intent.getIntExtra("type", 0);
                    timestamp = this.intent.getLongExtra("timestamp", 0);

                    // If the value was never set, the default of -1 is used. A non-numeric stored
                    // value throws NumberFormatException.
                    int iSyncHistoryDay = Integer.parseInt(iBraceletplusHelper.getRunningData("P_SYNC_HISTORY_DAY", "-1"));
                    long iBaseTime = DateUtil.getDateOffset(new Date(), -iSyncHistoryDay + 1).getTime() / 1000;
                    Log.i(TAG, "onGetDataByDayEnd " + type + " " + timestamp + " " + iSyncHistoryDay + "=" + iBaseTime);
                    try {
                        // Each finished day type requests the next. 1 or 2 requests 2. 3 requests
                        // 12 if temperature is enabled, otherwise multi-sport. 12 requests
                        // multi-sport. Any other type ends the sync.
                        if (type == 1 || type == 2) {
                            DupMainActivity.mService.getDataByDay(2, iSyncHistoryDay);
                        } else if (type == 3) {
                            boolean bFunctionTem = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TEMPERATURE", "false"));  //默认false
                            if (bFunctionTem) {   //有体温功能，同步体温
                                DupMainActivity.mService.getDataByDay(12, iSyncHistoryDay);
                            } else {    //无体温数据，同步运动历史
                                DupMainActivity.mService.getMultipleSportData(iSyncHistoryDay);
                            }
                        } else if (type == 12) {
                            DupMainActivity.mService.getMultipleSportData(iSyncHistoryDay);
                        } else {
                            // The cleared flag is saved as well as set, so the service sees the
                            // sync as finished.
                            dupMainActivity.bSync = false;
                            saveServiceSyncState(dupMainActivity.bSync);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_END":


                    // The batch is copied and the shared list cleared, so records arriving later
                    // start a new batch.
                    ArrayList<SportHistoryItem> sportSyncList = (ArrayList<SportHistoryItem>) alSport.clone();
                    alSport.clear();

                    timestamp = this.intent.getLongExtra("timestamp", 0);
                    Log.d(TAG, "insertSportHistory: thread start " + DateUtil.getDateYMDHM(new Date(timestamp * 1000)));

                    // The last sync time is kept per device, keyed by macid. It is "0" when this
                    // device was never synced.
                    long iBaseLastSyncTime = Long.parseLong(iBraceletplusHelper.getRunningData("P_LAST_TIME_SYNC" + macid, "0"));

                    long curSyncTime = iBaseLastSyncTime;
                    // Stored under the plain key without macid.
                    dupMainActivity.sharedPreferences.put("P_LAST_TIME_SYNC", String.valueOf(iBaseLastSyncTime));
                    Log.d(TAG, "save last sync time: " + String.valueOf(iBaseLastSyncTime));

                    // Saved as the base that later parts scale from.
                    iBraceletplusHelper.addRunningData("keepfit.SYNC_PROGRESS", String.valueOf(progressSync));
                    iBraceletplusHelper.getRunningData("userid", "");
                    boolean bGoogleApi = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
                    Log.i(TAG, "bGoogleApi " + bGoogleApi);

                    new RunRecordItem();

                    long iSystemTime = System.currentTimeMillis() / 1000;
                    int iSaveData = 0;
                    for (int i = 0; i < sportSyncList.size(); i++) {
                        // Future records are neither saved nor used to advance curSyncTime.
                        if (sportSyncList.get(i).getTimestamp() > iSystemTime) {
                            Log.d(TAG, "insertSportHistory: ignored the future timestamp: " + sportSyncList.get(i).getTimestamp());
                        } else {
                            curSyncTime = sportSyncList.get(i).getTimestamp();
                            // Records more than 300 s older than the last sync are skipped but
                            // still move curSyncTime. Example: with last sync 10000, a record at
                            // 9700 is kept and one at 9699 is skipped.
                            if (curSyncTime + 60 * 5 < iBaseLastSyncTime) {
                                continue;
                            }

                            int iType = sportSyncList.get(i).getType();
                            if (iType == 3) {  //心率按天
                                iBraceletplusHelper.insertHeart(mid, macid, 1, sportSyncList.get(i).getHeartrate(), 0, curSyncTime);
                            } else if (iType == 12) {   //体温按天
                                Log.i(TAG, "insert body temperature " + (sportSyncList.get(i).getStep() / 100f) + " , " + (sportSyncList.get(i).getHeartrate() / 100f));
                                iBraceletplusHelper.insertHeart(mid, macid, 16, (sportSyncList.get(i).getStep() / 100f), sportSyncList.get(i).getHeartrate() / 100f, curSyncTime);
                            } else {
                                // iSaveData counts every saved record, heart and temperature
                                // included. Only the first ten saved records with type below 100
                                // pass true as the third argument.
                                iBraceletplusHelper.insertSportHistory(macid, mid, sportSyncList.get(i), iSaveData < 10 && iType < 100, bGoogleApi && iType < 100);
                            }
                            iSaveData++;
                        }
                    }
                    // curSyncTime is the timestamp of the last non-future record in list order,
                    // not the largest one. If nothing moved it, the current time is stored
                    // instead.
                    if (curSyncTime == iBaseLastSyncTime) {
                        curSyncTime = iSystemTime;
                    }
                    iBraceletplusHelper.addRunningData("P_LAST_TIME_SYNC" + macid, String.valueOf(curSyncTime));
                    Log.i(TAG, "cur sync timestamp:  " + curSyncTime);

                    //同步完成，更新当前同步时间
                    Intent intent3 = new Intent("keepfitACTION_NOTIFY_BLE_CUR_SYNC_TIMESTAMP");
                    intent3.putExtra("timestamp", curSyncTime);
                    dupMainActivity.sendBroadcastWithPackage(intent3);

                    Log.d(TAG, "insertSportHistory: thread end " + DateUtil.getDateYMDHM(new Date(timestamp * 1000)));

                    // The page is reset only when the sync ends on today's date or the timestamp
                    // extra is missing. progressSync is zeroed only in that case.
                    if (DateUtil.getDateYMD(new Date(timestamp * 1000)).equals(DateUtil.getDateYMD(new Date())) || timestamp == 0) {
                        // Views may only be touched on the main thread, so the reset is posted
                        // there, one second later.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    tvToday.setText(DateUtil.getDateYMD(new Date()));
                                    vSport.setProgress(0, 0, 0);

                                    initMain();
                                } catch (Exception e) {
                                    saveLog(e.getMessage());
                                }
                            }
                        }, 1000);
                        progressSync = 0;
                    }

                    dupMainActivity.insertGoogleFitTask();

                    break;
                default:
                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The view may not be bound yet, so the update is skipped then.
            if (tvToday != null) {
                tvToday.setText(getString(R.string.device_sync) + " " + progress[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The receiver's broadcast stays pending until finish is called. It must run exactly
            // once, after the background work.
            pendingResult.finish();
        }
    }

}
