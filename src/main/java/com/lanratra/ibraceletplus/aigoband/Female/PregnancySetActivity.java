/*
 * Lets the user pick a menstruation start date and a due date in year/month/day wheel dialogs,
 * stores both as yyyy-MM-dd text through IBraceletplusSQLiteHelper, and asks SampleBleService to
 * send the female reminder when the screen closes. onCreate wires the clicks and calls initData to
 * load the stored values. The two dialog methods write the shared fields menstruation_start_data
 * and due_date_data and update their TextViews. Picking a start date recomputes the due date as
 * 280 days later, so a manual due date survives only if it is chosen afterwards. saveData persists
 * both fields and finishes, which runs onDestroy and its service call.
 */
package com.lanratra.ibraceletplus.aigoband.Female;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PregnancySetActivity extends Activity implements View.OnClickListener {
	private LinearLayout menstruation_start,due_date_layout,menstruation_title,save_layout;
	private TextView menstruation_start_text,due_date_text;
	/**
	 * Both fields hold yyyy-MM-dd text. The dialogs split them on '-' into three integers, so any
	 * other shape fails before a dialog opens. initData replaces these starting values.
	 */
	private String menstruation_start_data="2017-11-06",due_date_data="2017-11-06";
	/**
	 * The database helper class we use to access our local db
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pregnancy_set);
		LinearLayout llBack= findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		menstruation_title=findViewById(R.id.menstruation_title);
		save_layout=findViewById(R.id.save_layout);
		due_date_layout=findViewById(R.id.due_date_layout);
		menstruation_start=findViewById(R.id.menstruation_start);
		due_date_text=findViewById(R.id.due_date_text);
		menstruation_start_text=findViewById(R.id.menstruation_start_text);

		save_layout.setOnClickListener(this);
		due_date_layout.setOnClickListener(this);
		menstruation_start.setOnClickListener(this);
		menstruation_title.setOnClickListener(this);
		initData();
	}

	/**
	 * Reads the same keys that saveData writes, using a built-in default when nothing is stored,
	 * then shows both values.
	 */
	private void initData() {
		menstruation_start_data=iBraceletplusHelper.getRunningData("female_reminder_menstruation_start","2022-10-01");
		menstruation_start_text.setText(menstruation_start_data);
		due_date_data=iBraceletplusHelper.getRunningData("female_reminder_due_date_start","2017-11-06");
		due_date_text.setText(due_date_data);
	}
	/**
	 * Counts the due date as the start date plus 280 days, which is 40 weeks. If parsing fails,
	 * myDate keeps the Calendar's current time, so the due date is counted from today. Only the
	 * date part is formatted, so the zeroed time fields never reach the text.
	 */
	private void refreshDue_date() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date myDate = calendar.getTime();
		try {
			myDate = sdf.parse(menstruation_start_data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(myDate);
		calendar.add(Calendar.DAY_OF_MONTH, 280);// can use negative values
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		due_date_data=sdf.format(calendar.getTime());
		due_date_text.setText(due_date_data);
	}
	@Override
	public void onClick(View v) {
		// menstruation_title also routes here but has no case, so its clicks fall to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.save_layout:
			saveData();
			break;
		case R.id.due_date_layout:
			setDue_date(v);
			break;
			case R.id.menstruation_start:
				setMenstruationStart(v);
					break;
		default:
			break;
		}

	}
	
	/**
	 * Persists the current field values and shows the save toast. finish then triggers onDestroy,
	 * which pushes the reminder to the band service.
	 */
	private void saveData() {
		//Save Menstruation Start Date and Time
		iBraceletplusHelper.addRunningData("female_reminder_menstruation_start",menstruation_start_data);
		//Save Due Date
		iBraceletplusHelper.addRunningData("female_reminder_due_date_start",due_date_data);
		Toast.makeText(PregnancySetActivity.this,getResources().getString(R.string.save_tip),Toast.LENGTH_SHORT).show();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onDestroy runs on every exit, including back and cancel, so the "sendfemalereminder"
		// command reaches the band service even when nothing was saved.
		Intent intent = new Intent(PregnancySetActivity.this, SampleBleService.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("cmd", "sendfemalereminder");  
	    intent.putExtras(bundle);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    this.startService(intent);
	}

	/**
	 * Opens the wheel dialog seeded from due_date_data. OK writes the padded text back, and Cancel
	 * leaves the field unchanged.
	 */
	private void setDue_date(View view) {
		LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String[] dayAlready=due_date_data.split("-");
		int yearNow = Integer.valueOf(dayAlready[0]);
        int monthNow = Integer.valueOf(dayAlready[1]);
	    int dayNow = Integer.valueOf(dayAlready[2]);
	    View vActivity = inflater.inflate(R.layout.wheel_birthday_view, null);
		final NumberPicker npYear = (NumberPicker)vActivity.findViewById(R.id.wheel_view_wv_year) ;
	    final String str[] =new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())).split("-");
	    // Years may run to next year, or to the stored year if that is later. For example, in year
	    // Y a stored year of Y+3 gives a maximum of Y+3; otherwise the maximum is Y+1.
	    npYear.setMaxValue(Math.max(Integer.valueOf(str[0]) + 1, yearNow));
	    npYear.setMinValue(2017);
	    npYear.setValue(yearNow);
	    npYear.setFocusable(true);
	    npYear.setFocusableInTouchMode(true);
	    npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    final NumberPicker npMonth = (NumberPicker)vActivity.findViewById(R.id.wheel_view_wv_month);
	    npMonth.setMaxValue(12);
	    npMonth.setMinValue(1);
	    npMonth.setValue(monthNow);
	    npMonth.setFocusable(true);
	    npMonth.setFocusableInTouchMode(true);
	    npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    final NumberPicker npDay = (NumberPicker)vActivity.findViewById(R.id.wheel_view_wv_day);
	    npDay.setMaxValue(31);
	    npDay.setMinValue(1);
	    // The day wheel starts with a maximum of 31 so any stored day can be set first.
	    // checkMonthDayCount then cuts it to the real length of the month.
	    npDay.setValue(dayNow);
	    
	    // Month and the corresponding number of days correct
		checkMonthDayCount(yearNow, monthNow, npDay);
	    npDay.setFocusable(true);
	    npDay.setFocusableInTouchMode(true);
	    npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Year and month changes both re-clamp the day, because month lengths differ and February
		// also depends on the year.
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
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setView(vActivity)
		.setTitle(R.string.female_reminder_pregnancy_date)
		.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int year = npYear.getValue();
				int month = npMonth.getValue();
				int day = npDay.getValue();
				// The numbers are zero-padded to the shape the dialogs split on; month 3 and day 7
				// become 03 and 07.
				due_date_data=String.format("%1$04d-%2$02d-%3$02d",year,month,day);
				due_date_text.setText(due_date_data);
			}
		})
		.setNegativeButton(R.string.action_cancel, null);

		builder.show();
	}
	/**
	 * Same dialog as setDue_date, except the year cannot go past the current year, and OK also
	 * recomputes the due date.
	 */
	private void setMenstruationStart(View view) {
		LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String[] dayAlready=menstruation_start_data.split("-");
		int yearNow = Integer.valueOf(dayAlready[0]);
		int monthNow = Integer.valueOf(dayAlready[1]);
		int dayNow = Integer.valueOf(dayAlready[2]);
		View vActivity = inflater.inflate(R.layout.wheel_birthday_view, null);
		final NumberPicker npYear = (NumberPicker)vActivity.findViewById(R.id.wheel_view_wv_year) ;
		final String str[] =new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())).split("-");
		npYear.setMaxValue(Integer.valueOf(str[0]));
		npYear.setMinValue(2000);
		npYear.setValue(yearNow);
		npYear.setFocusable(true);
		npYear.setFocusableInTouchMode(true);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final NumberPicker npMonth = (NumberPicker)vActivity.findViewById(R.id.wheel_view_wv_month);
		npMonth.setMaxValue(12);
		npMonth.setMinValue(1);
		npMonth.setValue(monthNow);
		npMonth.setFocusable(true);
		npMonth.setFocusableInTouchMode(true);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final NumberPicker npDay = (NumberPicker)vActivity.findViewById(R.id.wheel_view_wv_day);
		npDay.setMaxValue(31);
		npDay.setMinValue(1);
		npDay.setValue(dayNow);
		// Month and the corresponding number of days correct
		checkMonthDayCount(yearNow, monthNow, npDay);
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
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(vActivity)
				.setTitle(R.string.female_reminder_menstruation_start)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = npYear.getValue();
						int month = npMonth.getValue();
						int day = npDay.getValue();
						String mStart=String.format("%1$04d-%2$02d-%3$02d",year,month,day);
						menstruation_start_data=mStart;
						menstruation_start_text.setText(menstruation_start_data);
						// This overwrites any due date picked by hand earlier.
						refreshDue_date();
					}
				})
				.setNegativeButton(R.string.action_cancel, null);

		builder.show();
	}
	/**
	 * Month and the corresponding number of days correct
	 * 
	 * @param iYear
	 *            year
	 * @param iMonth
	 *            chose month
	 * @param npDay
	 *            day object
	 */
	protected void checkMonthDayCount(int iYear, int iMonth, NumberPicker npDay) {
		int iCurrentDay = npDay.getValue();
		// The default of 30 covers April, June, September and November. The switch raises it to 31
		// or sets February from the leap-year check in SysUtil.checkLeapYear.
		int iMaxDay = 30;
		switch (iMonth) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			iMaxDay = 31;
			break;
		case 2:
			if (SysUtil.checkLeapYear(iYear)) {
				iMaxDay = 29;
			} else {
				iMaxDay = 28;
			}
			break;
		}
		
		// The value is lowered before the maximum shrinks. For example, day 31 moved to month 2 of
		// a non-leap year gives iMaxDay 28, value 28 and maximum 28. Moving back to month 3 raises
		// the maximum to 31 but leaves the value at 28.
		if (iCurrentDay > iMaxDay) {
			npDay.setValue(iMaxDay);
		}
		npDay.setMaxValue(iMaxDay);
	}
}
