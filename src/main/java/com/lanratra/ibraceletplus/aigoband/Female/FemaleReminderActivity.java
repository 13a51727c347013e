/*
 * Lets the user pick one of four reminder modes (numbered 1 to 4), turn the reminder on or off,
 * and edit a cycle length, a cycle period and a start date. All persistent values go through the
 * running-data key/value store of IBraceletplusSQLiteHelper. The mode and the on/off switch are
 * written at once. The three cycle values are first held in string fields by the picker dialogs,
 * and are written only when saveData runs. saveData also passes them to DupMainActivity.mService
 * and moves on to FemaleReminderCalendarActivity. Every way out of the screen calls finish(), so
 * onDestroy then asks SampleBleService to send the female reminder command.
 */
package com.lanratra.ibraceletplus.aigoband.Female;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.view.SwitchButton;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 女性提醒
 *
 */
public class FemaleReminderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout menstruation_layout, pregnant_layout, pregnancy_layout, mummy_layout;
    private ImageView menstruation_image, pregnant_image, pregnancy_image, mummy_image;
    private LinearLayout save_layout, menstruation_length, menstruation_period, menstruation_start;
    private TextView menstruation_length_text, menstruation_period_text, menstruation_start_text;
    private LinearLayout menstruation_title;
    private ImageView ivCalendar;
    private SwitchButton female_reminder_switch;
    /**
     * Currently selected mode, 1 to 4, matching the numbering used by checkState, initState and
     * the dialog in ChangeReminderState; onCreate replaces the default with the stored value.
     */
    private int state = 1;//提醒状态
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    //当前设置值
    private String menstruation_length_data = "2";
    /**
     * The three cycle values are kept as strings because they are read from and written to the
     * string key/value store; initData overwrites all three defaults before any dialog can read
     * them.
     */
    private String menstruation_period_data = "30";
    private String menstruation_start_data = "2017-11-06";
    private String child_sex_data = "1";
    private String child_birthday_data = "2017-11-06";
    /**
     * Mode label appended to the confirmation tip; onClick must set it before calling
     * ChangeReminderState, or the dialog shows the label of an earlier tap.
     */
    private String messageState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_female_reminder);
        setStatusFemaleRemind();
        //点击回退,关闭当前界面
        LinearLayout backhomeor = (LinearLayout) findViewById(R.id.llBack);
        backhomeor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取界面控件
        menstruation_layout = (LinearLayout) findViewById(R.id.menstruation_layout);
        pregnant_layout = (LinearLayout) findViewById(R.id.pregnant_layout);
        pregnancy_layout = (LinearLayout) findViewById(R.id.pregnancy_layout);
        mummy_layout = (LinearLayout) findViewById(R.id.mummy_layout);
        female_reminder_switch = (SwitchButton) findViewById(R.id.female_reminder_switch);
        menstruation_image = (ImageView) findViewById(R.id.menstruation_image);
        pregnant_image = (ImageView) findViewById(R.id.pregnant_image);
        pregnancy_image = (ImageView) findViewById(R.id.pregnancy_image);
        mummy_image = (ImageView) findViewById(R.id.mummy_image);
        save_layout = (LinearLayout) findViewById(R.id.save_layout);
        menstruation_length = (LinearLayout) findViewById(R.id.menstruation_length);
        menstruation_period = (LinearLayout) findViewById(R.id.menstruation_period);
        menstruation_start = (LinearLayout) findViewById(R.id.menstruation_start);
        //日历按钮
        ivCalendar = (ImageView) findViewById(R.id.ivCalendar);
        save_layout.setOnClickListener(this);
        menstruation_length.setOnClickListener(this);
        menstruation_period.setOnClickListener(this);
        menstruation_start.setOnClickListener(this);
        //日历按钮初始化
        ivCalendar.setOnClickListener(this);
        menstruation_length_text = (TextView) findViewById(R.id.menstruation_length_text);
        menstruation_period_text = (TextView) findViewById(R.id.menstruation_period_text);
        menstruation_start_text = (TextView) findViewById(R.id.menstruation_start_text);
        menstruation_layout.setOnClickListener(this);
        pregnant_layout.setOnClickListener(this);
        pregnancy_layout.setOnClickListener(this);
        mummy_layout.setOnClickListener(this);
        // Boolean.valueOf yields true only for the text "true", ignoring case, so a missing key
        // (default "false") or any other stored text leaves the switch off.
        female_reminder_switch.setChecked(Boolean.valueOf(iBraceletplusHelper.getRunningData("Enable_female_remider", "false")));
        female_reminder_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // The switch is persisted on every toggle, unlike the cycle values, which wait for
                // the save button; saveData reads this key back to decide what enable flag to
                // send.
                iBraceletplusHelper.addRunningData("Enable_female_remider", String.valueOf(isChecked));
            }
        });
        //得到女性提醒状态
        int STATE = Integer.valueOf(iBraceletplusHelper.getRunningData("female_reminder_State", String.valueOf(1)));
        this.state = STATE;
        // initState only needs the image views, but initData needs the text views, so both run
        // after every findViewById call.
        initState(STATE);
        initData();
    }

    //检查切换状态，1.月经 2.怀孕 3.孕产期 4.宝宝
    private boolean checkState(int s) {
        // True when the tapped mode is already the selected one; onClick uses this to choose
        // between opening that mode's settings and asking to switch.
        if (s == state) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCalendar:
                // The calendar screen replaces this one; finish() also triggers onDestroy, so the
                // reminder command is sent to the service on this path too.
                Intent intent = new Intent(getActivity(), FemaleReminderCalendarActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.menstruation_layout:
                // Tapping the selected mode opens its settings directly, passing type 1; tapping
                // any other mode goes through the confirmation dialog instead, which stores the
                // new mode before opening the same screen.
                if (checkState(1)) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", 1);
                    intent1.setClass(FemaleReminderActivity.this, MenstruationSetActivity.class);
                    startActivity(intent1);
                    finish();
                } else {
                    messageState = getResources().getString(R.string.female_reminder_menstruation);
                    ChangeReminderState(1);
                }
                break;
            case R.id.pregnant_layout:
                if (checkState(2)) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("type", 2);
                    intent2.setClass(FemaleReminderActivity.this, MenstruationSetActivity.class);
                    startActivity(intent2);
                    finish();
                } else {
                    messageState = getResources().getString(R.string.female_reminder_pregnant);
                    ChangeReminderState(2);
                }
                break;
            case R.id.pregnancy_layout:
                if (checkState(3)) {
                    // Mode 3 opens a different settings screen and passes no type extra, unlike
                    // modes 1, 2 and 4, which share MenstruationSetActivity and tell it apart by
                    // "type".
                    Intent intent3 = new Intent(FemaleReminderActivity.this, PregnancySetActivity.class);
                    startActivity(intent3);
                    finish();
                } else {
                    messageState = getResources().getString(R.string.female_reminder_pregnancy);
                    ChangeReminderState(3);
                }
                break;
            case R.id.mummy_layout:
                if (checkState(4)) {
                    Intent intent4 = new Intent();
                    intent4.putExtra("type", 4);
                    intent4.setClass(FemaleReminderActivity.this, MenstruationSetActivity.class);
                    startActivity(intent4);
                    finish();
                } else {
                    messageState = getResources().getString(R.string.female_reminder_mummy);
                    ChangeReminderState(4);
                }
                break;
            case R.id.menstruation_length:
                // The last argument selects the picker range and target field in SetNumber: 1
                // edits the cycle length, 2 edits the period.
                SetNumber(view, getResources().getString(R.string.female_reminder_menstruation_length), 1);
                break;
            case R.id.menstruation_period:
                SetNumber(view, getResources().getString(R.string.female_reminder_menstruation_period), 2);
                break;
            case R.id.menstruation_start:
                setMenstruationStart(view);
                break;
            case R.id.save_layout:
                // Only this button persists the three cycle values; closing the screen any other
                // way discards picker changes that were not saved.
                saveData();
                break;
        }
    }

    //根据当前的状态值初始化四个界面
    private void initState(int state) {
        // All four images are first reset to their plain drawable so that only one can end up
        // highlighted. A state outside 1 to 4 matches no case and leaves none highlighted.
        menstruation_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_menstruation));
        pregnant_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_pregnant));
        pregnancy_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_pregnancy));
        mummy_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_mummy));
        switch (state) {
            case 1:
                menstruation_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_menstruation_press));
                break;
            case 2:
                pregnant_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_pregnant_press));
                break;
            case 3:
                pregnancy_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_pregnancy_press));
                break;
            case 4:
                mummy_image.setBackground(getResources().getDrawable(R.drawable.reminder_state_mummy_press));
                break;
        }
    }

    //切换提示框
    private void ChangeReminderState(final int mstate) {
        // Cancel has no listener, so it only closes the dialog and keeps the stored mode, the
        // images and the screen unchanged.
        String initstr = getResources().getString(R.string.female_reminder_tip);
        new AlertDialog.Builder(FemaleReminderActivity.this).setMessage(initstr + messageState).setNegativeButton(R.string.action_cancel, null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                Intent intent = new Intent();
                // The mode is stored before the next screen starts, so that screen and any later
                // visit here read the new value. For example, picking mode 2 stores "2",
                // highlights the second image, starts MenstruationSetActivity with type 2 and
                // finishes this screen.
                iBraceletplusHelper.addRunningData("female_reminder_State", String.valueOf(mstate));
                state = mstate;
                initState(mstate);
                switch (mstate) {
                    case 1:
                        intent.putExtra("type", 1);
                        intent.setClass(FemaleReminderActivity.this, MenstruationSetActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("type", 2);
                        intent.setClass(FemaleReminderActivity.this, MenstruationSetActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        Intent intent3 = new Intent(FemaleReminderActivity.this, PregnancySetActivity.class);
                        startActivity(intent3);
                        break;
                    case 4:
                        intent.putExtra("type", 4);
                        intent.setClass(FemaleReminderActivity.this, MenstruationSetActivity.class);
                        startActivity(intent);
                        break;
                }
                finish();
            }
        }).show();
    }

    //初始化数据，读取数据库里存的数据
    private void initData() {
        // Each stored value is copied into its field as well as its label, because SetNumber and
        // setMenstruationStart read the fields, not the labels. The fallbacks apply only when no
        // value was ever saved.
        String data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_length", "3");
        menstruation_length_data = data;
        menstruation_length_text.setText(data);
        data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_period", "30");
        menstruation_period_data = data;
        menstruation_period_text.setText(data);
        data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_start", "2022-10-01");
        menstruation_start_data = data;
        menstruation_start_text.setText(data);
    }

    //保存数据处理
    private void saveData() {
        // The current field values are written even if no dialog changed them, so saving without
        // edits stores the values loaded by initData.
        iBraceletplusHelper.addRunningData("female_reminder_menstruation_length", menstruation_length_data);
        iBraceletplusHelper.addRunningData("female_reminder_menstruation_period", menstruation_period_data);
        iBraceletplusHelper.addRunningData("female_reminder_menstruation_start", menstruation_start_data);
        Toast.makeText(FemaleReminderActivity.this, getResources().getString(R.string.save_tip), Toast.LENGTH_SHORT).show();

        boolean enable = Boolean.valueOf(iBraceletplusHelper.getRunningData("Enable_female_remider", "false"));
        // The start date must be in "yyyy-MM-dd" form. "2022-10-01" splits into 2022, 10 and 1,
        // because Integer.valueOf accepts the leading zero. A value with fewer than three parts
        // throws ArrayIndexOutOfBoundsException here.
        String[] timestr = menstruation_start_data.split("-");
        int year = Integer.valueOf(timestr[0]);
        int month = Integer.valueOf(timestr[1]);
        int day = Integer.valueOf(timestr[2]);

        try {
            // A RemoteException is only printed. The method still clears the edit flag, opens the
            // calendar and finishes, so the values stay saved locally even when the service call
            // fails.
            DupMainActivity.mService.setFemaleReminder(enable, year, month, day, Integer.valueOf(menstruation_length_data), Integer.valueOf(menstruation_period_data));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        iBraceletplusHelper.addRunningData("FEMALE_EDIT_MODE", String.valueOf(false));
        Intent intent = new Intent(getActivity(), FemaleReminderCalendarActivity.class);
        startActivity(intent);
        finish();
    }

    //退出后，给女性提醒发送数据
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs every time the screen is destroyed, whichever path called finish(), so the
        // service is asked to send the reminder even when nothing was saved.
        Intent intentdes = new Intent(FemaleReminderActivity.this, SampleBleService.class);
        Bundle body = new Bundle();
        body.putString("cmd", "sendfemalereminder");
        intentdes.putExtras(body);
        intentdes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intentdes);
    }

    //设置经期开始日期
    private void setMenstruationStart(View view) {
        LayoutInflater flater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The current start date is split the same way as in saveData to preset the three pickers.
        String[] timestr = menstruation_start_data.split("-");
        int year = Integer.valueOf(timestr[0]);
        int month = Integer.valueOf(timestr[1]);
        int day = Integer.valueOf(timestr[2]);

        View selectDataView = flater.inflate(R.layout.wheel_birthday_view, null);
        final NumberPicker wvYear = (NumberPicker) selectDataView.findViewById(R.id.wheel_view_wv_year);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The current date is formatted only to read this year, which becomes the upper bound of
        // the year picker.
        final String currentTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        String[] timeStart = currentTime.split("-");
        int YearS = Integer.valueOf(timeStart[0]);

        // The year range is 2000 to the current year, so start dates in the future cannot be
        // chosen.
        wvYear.setMaxValue(YearS);
        wvYear.setMinValue(2000);
        wvYear.setValue(year);
        wvYear.setFocusable(true);
        wvYear.setFocusableInTouchMode(true);
        wvYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker wvMonth = (NumberPicker) selectDataView.findViewById(R.id.wheel_view_wv_month);
        wvMonth.setMaxValue(12);
        wvMonth.setMinValue(1);
        wvMonth.setValue(month);
        wvMonth.setFocusable(true);
        wvMonth.setFocusableInTouchMode(true);
        wvMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker wvDay = (NumberPicker) selectDataView.findViewById(R.id.wheel_view_wv_day);
        // The day picker first allows 31, then checkMonthDayCount narrows it to the preset month.
        // For example, a stored 2023-02-15 gives a maximum of 28 with 15 kept.
        wvDay.setMaxValue(31);
        wvDay.setMinValue(1);
        wvDay.setValue(day);
        checkMonthDayCount(year, month, wvDay);
        wvDay.setFocusable(true);
        wvDay.setFocusableInTouchMode(true);
        wvDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        wvYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both the year and month listeners re-run the day limit, so moving from 2024 to
                // 2023 with February 29 selected lowers the day to 28.
                checkMonthDayCount(wvYear.getValue(), wvMonth.getValue(), wvDay);
            }
        });

        wvMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                checkMonthDayCount(wvYear.getValue(), wvMonth.getValue(), wvDay);
            }
        });

        new android.app.AlertDialog.Builder(this)
                .setView(selectDataView)
                .setTitle(R.string.female_reminder_menstruation_start)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int year = wvYear.getValue();
                        int month = wvMonth.getValue();
                        int day = wvDay.getValue();
                        // Zero-padding keeps the text in the form that saveData and this method
                        // split. For example, 2023, 3 and 5 become "2023-03-05". Only the field
                        // and label change here; the value is stored in saveData.
                        menstruation_start_data = String.format("%1$04d-%2$02d-%3$02d", year, month, day);
                        menstruation_start_text.setText(menstruation_start_data);
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    //根据年月限制日的最大值
    protected void checkMonthDayCount(int year, int month, NumberPicker npd) {
        // The day count depends only on the month, except February, which relies on
        // SysUtil.checkLeapYear: 29 days when it reports a leap year, otherwise 28.
        int oldValue = npd.getValue();
        int max = 0;
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            max = 31;
        } else if (month == 2) {
            boolean leap = SysUtil.checkLeapYear(year);
            if (leap) {
                max = 29;
            } else {
                max = 28;
            }
        } else {
            max = 30;
        }

        // The selected day is lowered before the maximum shrinks, so the value stays within the
        // new bound. For example, April with day 31 selected moves to day 30.
        if (oldValue > max) {
            npd.setValue(max);
        }
        npd.setMaxValue(max);
    }

    //设置经期长度或月经周期
    private void SetNumber(View view, String title, int type) {
        LayoutInflater flater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View selectDataView = flater.inflate(R.layout.set_number, null);
        final NumberPicker set_number = (NumberPicker) selectDataView.findViewById(R.id.set_number);
        // Type 1 allows 3 to 15 and type 2 allows 17 to 60. The stored text must parse as an
        // integer, or Integer.parseInt throws NumberFormatException before the dialog opens.
        if (type == 1) {
            set_number.setMinValue(3);
            set_number.setMaxValue(15);
            set_number.setValue(Integer.parseInt(menstruation_length_data));
        } else if (type == 2) {
            set_number.setMinValue(17);
            set_number.setMaxValue(60);
            set_number.setValue(Integer.parseInt(menstruation_period_data));
        }
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is changed by scrolling rather than by typing.
        set_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        new android.app.AlertDialog.Builder(this)
                .setView(selectDataView)
                .setTitle(title)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same type decides which field and label receive the picked number.
                        // Nothing is persisted until the save button runs saveData.
                        if (type == 1) {
                            menstruation_length_data = String.valueOf(set_number.getValue());
                            menstruation_length_text.setText(menstruation_length_data);
                        } else if (type == 2) {
                            menstruation_period_data = String.valueOf(set_number.getValue());
                            menstruation_period_text.setText(menstruation_period_data);
                        }
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }
}
