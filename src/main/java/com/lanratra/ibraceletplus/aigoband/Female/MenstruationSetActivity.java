/*
 * Lets the user edit female-reminder settings: cycle length, cycle period, last start date, and,
 * in the mummy mode, the child's sex and birthday. The Intent extra "type" picks the title, the
 * image and whether the child section is shown, then initData loads each value from the
 * running-data store into a String field and its label. Each row opens a dialog whose OK button
 * rewrites only that field and its label. Nothing is stored until saveData writes all five keys,
 * and every destroy of the activity, saved or not, starts SampleBleService with the
 * "sendfemalereminder" command.
 */
package com.lanratra.ibraceletplus.aigoband.Female;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.wheelview.WheelView;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class MenstruationSetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout menstruation_title;
    private LinearLayout save_layout;
    private LinearLayout menstruation_length;
    private LinearLayout menstruation_period;
    private LinearLayout menstruation_start;
    private LinearLayout child_message_layout;
    private LinearLayout child_sex_layout;
    private LinearLayout child_birthday_layout;
    /**
     * Mode chosen by the caller: 1 is menstruation, 2 is pregnant and 4 is mummy. Any other value
     * leaves the layout's own title, image and child-section visibility.
     */
    private int type = 1;
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private TextView menstruation_length_text;
    private TextView menstruation_period_text;
    private TextView menstruation_start_text;
    private TextView title;
    private TextView child_sex_text;
    private TextView child_birthday_text;
    private ImageView type_image;
    /**
     * These five starting values are replaced in initData, which runs in onCreate before any
     * dialog can read them. The dialogs and saveData always work on the loaded values.
     */
    private String menstruation_length_data="2";
    private String menstruation_period_data="30";
    private String menstruation_start_data="2017-11-06";
    private String child_sex_data="1";
    private String child_birthday_data="2017-11-06";
    /**
     * Wires every row to this activity's onClick and only then calls initData, because initData
     * writes into the views found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menstruation_set);

        type = getIntent().getIntExtra("type",1);

        LinearLayout llBackLayout = (LinearLayout) findViewById(R.id.llBack);
        llBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenstruationSetActivity.this.finish();
            }
        });

        menstruation_title = (LinearLayout) findViewById(R.id.menstruation_title);
        save_layout = (LinearLayout) findViewById(R.id.save_layout);
        menstruation_length = (LinearLayout) findViewById(R.id.menstruation_length);
        menstruation_period = (LinearLayout) findViewById(R.id.menstruation_period);
        menstruation_start = (LinearLayout) findViewById(R.id.menstruation_start);
        child_message_layout = (LinearLayout) findViewById(R.id.child_message_layout);
        child_sex_layout = (LinearLayout) findViewById(R.id.child_sex_layout);
        child_birthday_layout = (LinearLayout) findViewById(R.id.child_birthday_layout);

        menstruation_title.setOnClickListener(this);
        save_layout.setOnClickListener(this);
        menstruation_length.setOnClickListener(this);
        menstruation_period.setOnClickListener(this);
        menstruation_start.setOnClickListener(this);
        child_sex_layout.setOnClickListener(this);
        child_birthday_layout.setOnClickListener(this);

        menstruation_length_text = (TextView) findViewById(R.id.menstruation_length_text);
        menstruation_period_text = (TextView) findViewById(R.id.menstruation_period_text);
        menstruation_start_text = (TextView) findViewById(R.id.menstruation_start_text);
        title = (TextView) findViewById(R.id.title);
        child_sex_text = (TextView) findViewById(R.id.child_sex_text);
        child_birthday_text = (TextView) findViewById(R.id.child_birthday_text);
        type_image = (ImageView)findViewById(R.id.type_image);
        initData();

    }

    /**
     * Sets the header for the mode, then fills the five fields from the store. The second argument
     * of getRunningData is the value used when a key was never saved. The child fields are loaded
     * even when the child section is hidden, so saveData writes them back unchanged.
     */
    private void initData(){
        switch(type){
            case 1:
                title.setText(getResources().getString(R.string.female_reminder_menstruation_title));
                type_image.setBackground(getResources().getDrawable(R.drawable.menstruation));
                child_message_layout.setVisibility(View.GONE);
                break;
            case 2:
                title.setText(getResources().getString(R.string.female_reminder_pregnant));
                type_image.setBackground(getResources().getDrawable(R.drawable.pregnant));
                child_message_layout.setVisibility(View.GONE);
                break;
            case 4:
                title.setText(getResources().getString(R.string.female_reminder_mummy));
                type_image.setBackground(getResources().getDrawable(R.drawable.mummy));
                child_message_layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        menstruation_length_data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_length","3");
        menstruation_length_text.setText(menstruation_length_data);
        menstruation_period_data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_period","30");
        menstruation_period_text.setText(menstruation_period_data);
        menstruation_start_data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_start","2022-10-01");
        menstruation_start_text.setText(menstruation_start_data);
        child_sex_data = iBraceletplusHelper.getRunningData("female_reminder_child_sex","1");
        // Child sex is stored as "1" for male and "0" for female, matching the wheel indexes in
        // setChildSex. Any stored value other than "1" shows the female label.
        if(child_sex_data.equalsIgnoreCase("1")){
            child_sex_text.setText(getResources().getString(R.string.unit_male));
        }else {
            child_sex_text.setText(getResources().getString(R.string.unit_female));
        }
        child_birthday_data = iBraceletplusHelper.getRunningData("female_reminder_child_birthday","2017-11-06");
        child_birthday_text.setText(child_birthday_data);
    }

    /**
     * Routes row taps by view id. Length and period share SetNumber and are told apart by mode 1
     * or 2, which fixes the picker range. Views with no case here, such as the title row, do
     * nothing when tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.menstruation_length:
                SetNumber(view,getResources().getString(R.string.female_reminder_menstruation_length),1);
                break;
            case R.id.menstruation_period:
                SetNumber(view,getResources().getString(R.string.female_reminder_menstruation_period),2);
                break;
            case R.id.menstruation_start:
                setMenstruationStart(view);
                break;
            case R.id.child_sex_layout:
                setChildSex(view);
                break;
            case R.id.child_birthday_layout:
                setChildBirthday(view);
                break;
            case R.id.save_layout:
                saveData();
                break;
        }
    }

    /**
     * Shows a two-item wheel in a dialog. The item order (female at index 0, male at index 1) is
     * the stored code, so the selected index becomes the value directly.
     */
    private void setChildSex(View v) {
        String[] items = { getResources().getString(R.string.unit_female), getResources().getString(R.string.unit_male) };
        final View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setItems(Arrays.asList(items));
        // The stored string is parsed to set the wheel position. A non-numeric stored value would
        // make Integer.valueOf throw a NumberFormatException before the dialog opens.
        wheelView.setSeletion(Integer.valueOf(child_sex_data));
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });

        new AlertDialog.Builder(this).setView(view).setTitle(R.string.setting_user_info_gender)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is read only on OK, so scrolling the wheel and then cancelling
                        // leaves child_sex_data and the label unchanged.
                        int index = wheelView.getSeletedIndex();
                        switch (index) {
                            case 0:
                                child_sex_text.setText(getResources().getString(R.string.unit_female));
                                break;
                            case 1:
                                child_sex_text.setText(getResources().getString(R.string.unit_male));
                                break;
                        }
                        // Stored as "0" or "1", the same form initData compares against.
                        child_sex_data = index+"";
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    /**
     * Writes all five keys in one go, whatever the mode. finish then destroys the activity, and
     * onDestroy sends the reminder command to the service.
     */
    private void saveData(){
        iBraceletplusHelper.addRunningData("female_reminder_menstruation_length",menstruation_length_data);
        iBraceletplusHelper.addRunningData("female_reminder_menstruation_period",menstruation_period_data);
        iBraceletplusHelper.addRunningData("female_reminder_menstruation_start",menstruation_start_data);
        iBraceletplusHelper.addRunningData("female_reminder_child_sex",child_sex_data);
        iBraceletplusHelper.addRunningData("female_reminder_child_birthday",child_birthday_data);
        Toast.makeText(this,getResources().getString(R.string.save_tip),Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Runs on every destroy, including the back button, the back row and the finish in saveData.
     * The service is therefore told to send the reminder even when nothing new was saved.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(MenstruationSetActivity.this, SampleBleService.class);
        Bundle b = new Bundle();
        b.putString("cmd","sendfemalereminder");
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startService(intent);
    }

    /**
     * Opens a year/month/day picker starting at the stored start date. The stored string must be
     * "yyyy-MM-dd" with three numeric parts, or the parsing below throws before the dialog
     * appears.
     */
    private void setMenstruationStart(View btn) {

        LayoutInflater OTInflater = (LayoutInflater) btn.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] dateNow = menstruation_start_data.split("-");
        int year = Integer.valueOf(dateNow[0]);
        int month = Integer.valueOf(dateNow[1]);
        int dayOfMonth = Integer.valueOf(dateNow[2]);
        // The same layout serves both date dialogs; this method and setChildBirthday differ only
        // in the field, the label and the title.
        View timePickerView = OTInflater.inflate(R.layout.wheel_birthday_view, null);


        final NumberPicker npYear = (NumberPicker) timePickerView.findViewById(R.id.wheel_view_wv_year);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        // The local dateNow is reused here for today's date. Its first part caps the year wheel at
        // the current year, so a date can't be set in a future year.
        dateNow = sdf.format(date).split("-");
        int yearCur = Integer.valueOf(dateNow[0]);
        npYear.setMaxValue(yearCur);
        npYear.setMinValue(2000);
        npYear.setValue(year);
        npYear.setFocusable(true);
        npYear.setFocusableInTouchMode(true);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling rather than by typed input.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker npMonth = (NumberPicker) timePickerView.findViewById(R.id.wheel_view_wv_month);
        npMonth.setMaxValue(12);
        npMonth.setMinValue(1);
        npMonth.setValue(month);
        npMonth.setFocusable(true);
        npMonth.setFocusableInTouchMode(true);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker npDay = (NumberPicker) timePickerView.findViewById(R.id.wheel_view_wv_day);
        npDay.setMaxValue(31);
        npDay.setMinValue(1);
        npDay.setValue(dayOfMonth);
        // The day wheel starts with a 1..31 range so any stored day can be set. This call then
        // trims the range to the real month length: for a stored 2023-02-30, the day becomes 28
        // and the maximum 28.
        checkMonthDayCount(year, month, npDay);
        npDay.setFocusable(true);
        npDay.setFocusableInTouchMode(true);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Changing the year or month recomputes the day limit from the values now on both wheels.
        // For example, going from 2024-02-29 to 2023 trims the day to 28.
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                checkMonthDayCount(npYear.getValue(), npMonth.getValue(), npDay);
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                checkMonthDayCount(npYear.getValue(), npMonth.getValue(), npDay);

            }
        });
        new AlertDialog.Builder(this)
                .setView(timePickerView)
                .setTitle(R.string.female_reminder_menstruation_start)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int year = npYear.getValue();
                        int month = npMonth.getValue();
                        int day = npDay.getValue();
                        // Zero-padded year, month and day keep the "yyyy-MM-dd" form that the
                        // split in this method parses next time. For example, 2023, 5 and 7 give
                        // "2023-05-07".
                        menstruation_start_data = String.format("%1$04d-%2$02d-%3$02d", year, month, day);
                        menstruation_start_text.setText(menstruation_start_data);
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Same picker flow as setMenstruationStart, but it reads and writes child_birthday_data and
     * uses the birthday title. The year is likewise limited to 2000 through the current year.
     */
    private void setChildBirthday(View btn) {

        LayoutInflater OTInflater = (LayoutInflater) btn.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] dateNow = child_birthday_data.split("-");
        int year = Integer.valueOf(dateNow[0]);
        int month = Integer.valueOf(dateNow[1]);
        int dayOfMonth = Integer.valueOf(dateNow[2]);
        View timePickerView = OTInflater.inflate(R.layout.wheel_birthday_view, null);


        final NumberPicker npYear = (NumberPicker) timePickerView.findViewById(R.id.wheel_view_wv_year);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        // Today's date, formatted and split, gives the year wheel's upper bound.
        dateNow = sdf.format(date).split("-");
        int yearCur = Integer.valueOf(dateNow[0]);
        npYear.setMaxValue(yearCur);
        npYear.setMinValue(2000);
        npYear.setValue(year);
        npYear.setFocusable(true);
        npYear.setFocusableInTouchMode(true);
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker npMonth = (NumberPicker) timePickerView.findViewById(R.id.wheel_view_wv_month);
        npMonth.setMaxValue(12);
        npMonth.setMinValue(1);
        npMonth.setValue(month);
        npMonth.setFocusable(true);
        npMonth.setFocusableInTouchMode(true);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker npDay = (NumberPicker) timePickerView.findViewById(R.id.wheel_view_wv_day);
        npDay.setMaxValue(31);
        npDay.setMinValue(1);
        npDay.setValue(dayOfMonth);
        // Trims the day wheel to the stored month's length after the day is set against the full
        // 1..31 range.
        checkMonthDayCount(year, month, npDay);
        npDay.setFocusable(true);
        npDay.setFocusableInTouchMode(true);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                checkMonthDayCount(npYear.getValue(), npMonth.getValue(), npDay);
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                checkMonthDayCount(npYear.getValue(), npMonth.getValue(), npDay);

            }
        });
        new AlertDialog.Builder(this)
                .setView(timePickerView)
                .setTitle(R.string.setting_user_info_birthday)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int year = npYear.getValue();
                        int month = npMonth.getValue();
                        int day = npDay.getValue();
                        // Kept in the padded "yyyy-MM-dd" form that the split at the top of this
                        // method expects on the next open.
                        child_birthday_data = String.format("%1$04d-%2$02d-%3$02d", year, month, day);
                        child_birthday_text.setText(child_birthday_data);
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Sets the day wheel's maximum to the length of the given month. Months 1, 3, 5, 7, 8, 10 and
     * 12 get 31 days, February gets 29 or 28 from SysUtil.checkLeapYear, and any other month value
     * gets 30.
     */
    protected void checkMonthDayCount(
            int year,
            int month,
            NumberPicker day
    ) {
        boolean isLeapYear = false;
        int monthTemp = 0;

        // Read before the range changes so an out-of-range day can be pulled back to the new last
        // day.
        int currentDay = day.getValue();


        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
        monthTemp = 31;
        break;
        case 2:
        isLeapYear = SysUtil.checkLeapYear(year);
        if (isLeapYear) {
        monthTemp = 29;
        } else {
        monthTemp = 28;
        }
        break;
        default:
        monthTemp = 30;
        break;
        }

        // The value is lowered before the maximum shrinks, so the wheel never holds a day past its
        // limit. For example, day 31 with month 4 becomes 30, then the maximum becomes 30. When
        // moving to a longer month the maximum grows and the chosen day is kept.
        if (currentDay > monthTemp) {
            day.setValue(monthTemp);
        }
        day.setMaxValue(monthTemp);
    }

    /**
     * Opens a single-number dialog. Mode 1 edits cycle length in the range 2..14 and mode 2 edits
     * cycle period in the range 15..100. The picker starts from the parsed current field, and OK
     * writes the picked number back as a string to the same field and label.
     */
    private void SetNumber(View btnView, String title,final int type){
        LayoutInflater OTInflater = (LayoutInflater) btnView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = OTInflater.inflate(R.layout.set_number, null);
        final NumberPicker set_number = (NumberPicker)dialogView.findViewById(R.id.set_number);
        if(type == 1){
            set_number.setMinValue(2);
            set_number.setMaxValue(14);
            // Integer.parseInt needs the stored string to be numeric. The picker range is set
            // first, so the starting value is placed within 2..14.
            set_number.setValue(Integer.parseInt(menstruation_length_data));
        }else if(type == 2){
            set_number.setMinValue(15);
            set_number.setMaxValue(100);
            set_number.setValue(Integer.parseInt(menstruation_period_data));
        }

        // Blocks the inner edit field from taking focus so the number comes only from scrolling
        // within the set range.
        set_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        new AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle(title)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The mode captured when the dialog opened decides which field OK updates,
                        // so the two uses of this dialog can't overwrite each other.
                        if(type == 1){
                            menstruation_length_data = String.valueOf(set_number.getValue());
                            menstruation_length_text.setText(menstruation_length_data);
                        }else if(type == 2){
                            menstruation_period_data = String.valueOf(set_number.getValue());
                            menstruation_period_text.setText(menstruation_period_data);
                        }
                    }
                })
                        .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

}
