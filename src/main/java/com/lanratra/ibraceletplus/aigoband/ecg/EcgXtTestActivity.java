/*
 * Runs an ECG recording screen: it binds its views, listens for broadcasts carrying connection
 * state, ECG samples with analysis results, report data, record timer ticks and saved-record
 * events, and sends commands back as broadcasts through sendEcgFunction. Signal processing, the
 * drawing thread and the service's ECG mode start once, on the first window focus change, and are
 * torn down by stopThread on exit or disconnect. The start/stop button toggles isTest, which
 * blocks leaving the screen while a recording runs. Shared state includes the bFocus gate that
 * drops live data while paused and the per-sample buffers alEcg and alHeart.
 */
package com.lanratra.ibraceletplus.aigoband.ecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.gaoxin.ndk.EcgInfo;
import com.gaoxin.ndk.ReportData;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.lanratra.ibraceletplus.aigoband.widget.MyEcgSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EcgXtTestActivity extends BaseActivity
{
    @BindView(R.id.bTest)
    Button bTest;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.pbTime)
    ProgressBar pbTime;
    @BindView(R.id.sAuto)
    Switch sAuto;
    @BindView(R.id.sbBaseCFcuff)
    SeekBar sbBaseCFcuff;
    @BindView(R.id.sbBaseCForder)
    SeekBar sbBaseCForder;
    @BindView(R.id.svEcg1)
    MyEcgSurfaceView svEcg1;
    @BindView(R.id.tvBaseCFcuff)
    TextView tvBaseCFcuff;
    @BindView(R.id.tvBaseCForder)
    TextView tvBaseCForder;
    @BindView(R.id.tvBeatStopTimes)
    TextView tvBeatStopTimes;
    @BindView(R.id.tvCountDown)
    TextView tvCountDown;
    @BindView(R.id.tvFastBeatTimes)
    TextView tvFastBeatTimes;
    @BindView(R.id.tvHeart)
    TextView tvHeart;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.tvNewRecord)
    TextView tvNewRecord;
    @BindView(R.id.tvPvcTimes)
    TextView tvPvcTimes;
    @BindView(R.id.tvRecrodTime)
    TextView tvRecrodTime;
    @BindView(R.id.tvReport)
    TextView tvReport;
    @BindView(R.id.tvSlowBeatTimes)
    TextView tvSlowBeatTimes;
    @BindView(R.id.tvVescTimes)
    TextView tvVescTimes;

    /**
     * Maps the switch to a filter choice: checked sends 2, unchecked sends 1, as the single
     * integer argument of the "selectFilter" command.
     */
    @OnCheckedChanged(R.id.sAuto)
    void OnCheckedChangedsAuto(CompoundButton btnView, boolean isChecked)
	{
    	sendEcgFunction("selectFilter", isChecked ? 2:1);
    }
    /**
     * Guards initEcg so that DSP start, the service's ECG mode and the drawing thread are started
     * only once, although focus changes call initEcg repeatedly.
     */
    private boolean bInitEcg = false;
    /**
     * Cleared in onPause and set in onResume; the data, info and report cases of the receiver
     * return early while it is false, so paused screens drop those broadcasts.
     */
    private boolean bFocus = true;
    /**
     * Holds the session id from the most recent saved-record broadcast; stays empty until one
     * arrives and is passed unchanged to the history screen.
     */
    private String sessionid = "";

    private ArrayList<Integer> alRaw = new ArrayList<>();

    @OnClick(R.id.tvNewRecord)
    public void onClickNewRecord()
    {
        // Opens the history screen for the session of the last saved record, whose link only
        // becomes visible once a save broadcast has arrived.
        Intent intent = new Intent(getActivity(), EcgHistoryActivity.class);
        intent.putExtra("sessionid", sessionid);
        startActivity(intent);
    }
    @Override
    public void onBackPressed()
    {
        // The back key goes through exitActivity so the same recording guard applies as for the
        // back icon.
        exitActivity();
    }
    @OnClick(R.id.ivBack)
    public void onClickBack()
    {
        Log.i(TAG, "onClickBack " + isTest);
        exitActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss; each call re-sends the surface view's height, by
        // which time the view has been laid out, while the one-time start inside initEcg is
        // skipped after the first call.
        initEcg();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ecg_xt_test);
        // Views must be bound before initView and the receiver touch them, so binding comes first.
        ButterKnife.bind(this);
        setStatusEcg();
        initView();
        initData();
    }

    private void exitActivity()
    {
        // While recording, a notice dialog whose button does nothing is shown and the screen stays
        // open; the user must stop the test first. Otherwise everything is torn down before
        // finishing.
        if(isTest)
        {
            new DialogPicker(this).showDialog(getString(R.string.Ecg_testing), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                }
            }, false);

        }
        else
        {
            stopThread();
            finish();
        }
    }

    private void stopThread()
    {
        // Stops recording and DSP, halts the surface view's drawing thread and turns the service's
        // ECG mode off; a RemoteException is only printed, and a null service is skipped.
        sendEcgFunction("stopXtRecord", 0);
        sendEcgFunction("stopDSP", 0);
        svEcg1.stopThread();
        try { if ( DupMainActivity.mService != null ){ DupMainActivity.mService.setEcgMode(false, 1); }
        } catch (RemoteException e) { e.printStackTrace(); }
    }

    private void initView()
    {
    	// 为TextView添加下划线
        tvNewRecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNewRecord.getPaint().setAntiAlias(true);

        // 滚动条
        sbBaseCForder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int fragressValue, boolean b) {
            }
            @Override
			public void onStartTrackingTouch(SeekBar sb) {}
            @Override
			public void onStopTrackingTouch(SeekBar sb) {
                  int i = sb.getProgress();
                  Log.i(TAG, "baseCForder " + i);
                  sendEcgFunction("setFilterBaseCForder", i);
                  tvBaseCForder.setText( String.valueOf(i) );
            }
        });
        sbBaseCFcuff.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int fragressValue, boolean b) {
            }
            @Override
			public void onStartTrackingTouch(SeekBar sb) {}
            @Override
			public void onStopTrackingTouch(SeekBar sb) {
                int i = sb.getProgress();
                Log.i(TAG, "baseCFcuff " + i);
                sendEcgFunction("setFilterBaseCFcuff", i);
                tvBaseCFcuff.setText( String.valueOf(i) );
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initData, which happens in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        bFocus = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        bFocus = true;
    }

    private void initData()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        filter.addAction("keepfitECG_DATA_BROADCAST");
        filter.addAction("keepfitACTION_ECG_CALLBACK_RECEIVE_ECG_INFO");
        filter.addAction("keepfitACTION_ECG_GET_REPORT_DATA");
        filter.addAction("keepfitACTION_ECG_RECORD_TIMER");
        filter.addAction("keepfitACTION_ECG_RECORD_TIMER_FINISH");
        filter.addAction("keepfitACTION_ECG_NEW_RECORD_SAVE");
        // On API 26 and above the overload taking flags is used with RECEIVER_NOT_EXPORTED, which
        // keeps the receiver from being reachable by other apps; older versions use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= 26)
        {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    private void initEcg()
    {
        // Drawing speed and window height are set on every call, before the early return, so a
        // changed view height still reaches the processing side.
        svEcg1.speed = 256;
    	Log.i(TAG, "svEcg1.getHeight() " + svEcg1.getHeight());
        sendEcgFunction("setWindowHeight", svEcg1.getHeight());
        
        if( bInitEcg ) return;

        
        // Buffers and the sample counter are reset before DSP starts so grouping begins at index
        // zero; timestamp is stored in whole seconds.
        alEcg.clear();
        alHeart.clear();
        countEcg = 0;
        
        timestamp = System.currentTimeMillis() / 1000l;
        sendEcgFunction("startDSP", 0);
        try { if ( DupMainActivity.mService != null ){ DupMainActivity.mService.setEcgMode(true, 1); }
        } catch (RemoteException e) { e.printStackTrace(); }
        svEcg1.startThread();
        bInitEcg = true;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each case reads its own extras; the data, info and report cases return early while
            // the screen is paused.
            switch (intent.getAction())
            {
                case "keepfitBLESTATECHANGED_BROADCAST":
                    int broadcastContentType = intent.getIntExtra("state",0);
                    // A missing "state" extra defaults to 0 and is handled like a disconnect:
                    // everything is stopped and a dialog is shown whose button finishes the
                    // activity.
                    if( broadcastContentType == 0 )
                    {
					    stopThread();
                        DialogPicker dialog = new DialogPicker(EcgXtTestActivity.this);
                        dialog.showDialog(getString(R.string.state_disconnected), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }, false);
                    }
                    break;

                case "keepfitECG_DATA_BROADCAST":
                    if( !bFocus ) return;
                    int state = intent.getIntExtra("state", 0);
                    int[] values = intent.getIntArrayExtra("values");
                    // State 1 shows the hint text; any other state hides it.
                    if( state == 1 )
                    {
                        tvHint.setTextSize(18);
                        tvHint.setText(R.string.ecg_hint_leave);
                        tvHint.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tvHint.setVisibility(View.GONE);
                    }

                    break;

                case "keepfitACTION_ECG_CALLBACK_RECEIVE_ECG_INFO":


                    if( !bFocus ) return;
                    Object ecgInfoTemp = intent.getSerializableExtra("ecgInfo");
                    // A broadcast without an ecgInfo extra is ignored entirely, so neither the
                    // counters nor the drawing advance.
                    if( ecgInfoTemp == null) return;
                    EcgInfo ecgInfo = (EcgInfo) intent.getSerializableExtra("ecgInfo");
                    double baseFilterData = intent.getDoubleExtra("baseFilterData", 0);
                    int ecgSample = ecgInfo.ecgSample;
                    int mHeart = ecgInfo.heartRate;
                    // Each metric follows the same rule: a changed value is shown as a number, an
                    // unchanged zero is shown as "--". Example: fields start at 0, so a first
                    // heart rate of 0 shows "--"; 72 then shows "72"; a repeated 72 leaves the
                    // text alone; a drop back to 0 differs from 72 and shows "0" until the next 0
                    // turns it into "--".
                    if( mHeart != heart )
                    {
                        heart = ecgInfo.heartRate;
                        tvHeart.setText( String.valueOf( heart ) );
                    }
                    else if( mHeart == 0 )
                    {
                        heart = ecgInfo.heartRate;
                        tvHeart.setText( "--" );
                    }

                    int mFastBeatTimes = ecgInfo.fastBeatTimes;
                    if( mFastBeatTimes != fastBeatTimes )
                    {
                        fastBeatTimes = ecgInfo.fastBeatTimes;
                        tvFastBeatTimes.setText( String.valueOf( fastBeatTimes ) );
                    }
                    else if( mFastBeatTimes == 0 )
                    {
                        fastBeatTimes = ecgInfo.fastBeatTimes;
                        tvFastBeatTimes.setText( "--" );
                    }
                    int mSlowBeatTimes = ecgInfo.slowBeatTimes;
                    if( mSlowBeatTimes != slowBeatTimes )
                    {
                        slowBeatTimes = ecgInfo.slowBeatTimes;
                        tvSlowBeatTimes.setText( String.valueOf( slowBeatTimes ) );
                    }
                    else if( mSlowBeatTimes == 0 )
                    {
                        slowBeatTimes = ecgInfo.slowBeatTimes;
                        tvSlowBeatTimes.setText( "--" );
                    }
                    int mBeatStopTimes = ecgInfo.beatStopTimes;
                    if( mBeatStopTimes != beatStopTimes )
                    {
                        beatStopTimes = ecgInfo.beatStopTimes;
                        tvBeatStopTimes.setText( String.valueOf( beatStopTimes ) );
                    }
                    else if( mBeatStopTimes == 0 )
                    {
                        beatStopTimes = ecgInfo.beatStopTimes;
                        tvBeatStopTimes.setText( "--" );
                    }
                    int mVescTimes = ecgInfo.vescTimes;
                    if( mVescTimes != vescTimes )
                    {
                        vescTimes = ecgInfo.vescTimes;
                        tvVescTimes.setText( String.valueOf( vescTimes ) );
                    }
                    else if( mVescTimes == 0 )
                    {
                        vescTimes = ecgInfo.vescTimes;
                        tvVescTimes.setText( "--" );
                    }
                    int mPvcTimes = ecgInfo.pvcTimes;
                    if( mPvcTimes != pvcTimes )
                    {
                        pvcTimes = ecgInfo.pvcTimes;
                        tvPvcTimes.setText( String.valueOf( pvcTimes ) );
                    }
                    else if( mPvcTimes == 0 )
                    {
                        pvcTimes = ecgInfo.pvcTimes;
                        tvPvcTimes.setText( "--" );
                    }

                    // 每256个采样点一组
                    if( countEcg % 256  == 0 )
                    {
                        alEcg.add("");
                        alHeart.add("");
                    }
                    int index = countEcg / 256;
                    String ecgTemp = alEcg.get(index);
                    // Each sample and the current heart rate are appended with the
                    // CommonAttributes.ECG_SPLIT separator, so each entry holds up to 256
                    // separated values.
                    ecgTemp += ecgSample + CommonAttributes.ECG_SPLIT;
                    alEcg.set(index, ecgTemp);

                    String heartTemp = alHeart.get(index);
                    heartTemp += heart + CommonAttributes.ECG_SPLIT;
                    alHeart.set(index, heartTemp);

                    // The view draws the filtered value from the broadcast, not the raw sample
                    // stored above.
                    svEcg1.setData(baseFilterData);

                    // Incremented after appending so the next sample picks its group from the
                    // updated count.
                    countEcg++;

                    break;


                case "keepfitACTION_ECG_GET_REPORT_DATA":
                    Log.i(TAG, "Activity receive ACTION_ECG_GET_REPORT_DATA");
                    if( !bFocus ) return;
                    ReportData reportData = (ReportData) intent.getSerializableExtra("reportData");
                    createReport( reportData );
                    break;
                case "keepfitACTION_ECG_RECORD_TIMER":
                    // The long extra is narrowed to int seconds before DateUtil.secToTime formats
                    // it for the record-time label.
                    int countdown = (int) intent.getLongExtra("recordtime", 0);
                    String recordTime = DateUtil.secToTime(countdown);
                    tvRecrodTime.setText(recordTime);
                    Log.i(TAG, "Activity receive record time: " + recordTime );
                    break;
                case "keepfitACTION_ECG_RECORD_TIMER_FINISH":
                    Log.i(TAG, "onFinish");
                    // Only logged; the return leaves the receiver directly.
                    return;
                case "keepfitACTION_ECG_NEW_RECORD_SAVE":
                    // This local timestamp, in seconds, shadows the field; it is multiplied by
                    // 1000 because Date expects milliseconds, then formatted in the default
                    // locale.
                    long timestamp = intent.getLongExtra("timestamp", 0);
                    sessionid = intent.getStringExtra("sessionid");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = new Date(timestamp * 1000);
                    String timestampString = sdf.format(date);
                    Log.i(TAG, "save a new record: " + timestampString + "(" + timestamp + ")");
                    tvNewRecord.setVisibility(View.VISIBLE);

                    SpannableString content = new SpannableString(getString(R.string.Chest_Main_New_Record) + ": " + timestampString + " >>>");
                    // The whole label is underlined to look like a link; tapping it opens the
                    // history for the session stored above.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvNewRecord.setText(content);


                    break;
                default:
                	break;
            }
        }
    };
    /**
     * Number of samples received since initEcg reset it; drives the 256-sample grouping.
     */
    private int countEcg = 0;
    private ArrayList<String> alEcg = new ArrayList<>();
    private ArrayList<String> alHeart = new ArrayList<>();
    /**
     * Last values shown for each metric, compared against every incoming info to decide whether to
     * redraw.
     */
    private int heart = 0;
    private int fastBeatTimes = 0;
    private int slowBeatTimes = 0;
    private int beatStopTimes = 0;
    private int vescTimes = 0;
    private int pvcTimes = 0;
    /**
     * True between startTest and stopTest; checked by exitActivity and by the button to choose
     * between start and stop.
     */
    private boolean isTest = false;
    private int timeLost = 0;
    private int startIntervalDuration = 50000;
    /**
     * Total test length in milliseconds, 250 * 1000 + 50999 = 300999, used only for the progress
     * bar maximum.
     */
    private int timeTest = 250 * 1000 + 50999;

    private int timeInterval = 1000;

    private boolean bCount = false;

    private int progress = 0;

    private long timestamp = 0;

    @OnClick(R.id.bTest)
    public void onClickbTest()
    {
        Log.i(TAG, "onClick " + isTest);
        // The same button both starts and stops, chosen by isTest.
        if( isTest )
        {
            stopTest();
        }
        else
        {
            startTest();
        }
    }

    @OnClick(R.id.ivGuide)
    public void onIvGuideClick()
    {
        startActivity(new Intent(getActivity(), EcgGuideActivity.class));
    }

    private void startTest()
    {
        // The button label switches to stop, the timer label appears and any previous new-record
        // link is cleared and hidden before recording begins.
        bTest.setText( R.string.Chest_Main_Stop );
        tvRecrodTime.setVisibility(View.VISIBLE);
        tvNewRecord.setText("");
        tvNewRecord.setVisibility( View.INVISIBLE );

        isTest = true;

        // 提示操作
        DialogPicker dialog = new DialogPicker(EcgXtTestActivity.this);
        dialog.showDialog(getString(R.string.Chest_Record_Tip), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        }, false);

        // Integer division drops the remainder: 300999 / 1000 = 300, minus timeLost 0, so the bar
        // maximum is 300.
        pbTime.setMax(timeTest / timeInterval - timeLost);
        bCount = true;

        // Recording starts only after isTest is set, so a back press from here on is blocked.
        sendEcgFunction("startXtRecord", 0);
    }

    /**
     * Every command is a broadcast carrying a function name and one integer; commands without an
     * argument send 0.
     */
    private void sendEcgFunction(String ecgFunction, int val1)
    {
        Intent intent = new Intent("keepfitACTION_ECG_FUNCTION");
        intent.putExtra("function_name", ecgFunction);
        intent.putExtra("val1", val1);
        sendBroadcastWithPackage(intent);
    }
    private void stopTest()
    {
        tvHint.setVisibility( View.GONE );

    	// Stops recording only; DSP and the drawing thread keep running until stopThread.
    	tvRecrodTime.setVisibility( View.INVISIBLE );
    	
        bTest.setText( R.string.Chest_Main_Start );

        // Cleared before the stop command so the screen can be left immediately afterwards.
        isTest = false;

        sendEcgFunction("stopXtRecord", 0);

    }

    private void createReport(ReportData rd)
    {
    }
}
