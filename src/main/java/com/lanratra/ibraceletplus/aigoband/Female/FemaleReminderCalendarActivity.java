/*
 * Shows a month calendar of menstrual cycle phases and, when a day is tapped or the card changes,
 * a one-line message about the chosen day. onCreate wires the views, then initFemaleData loads
 * cycle length, period length, cycle start date and due date from the helper's stored running
 * data, and initCalendar installs three callbacks on the CalendarCard. The render callback colours
 * each cell using DealWithDate, while the click and change callbacks write text through
 * showDayDetails or showChildBorn, picked by the type field. All of these read the shared
 * calendar_start, calendar_due_date, period_ovulation_day and sdf fields, so initFemaleData has to
 * run before the card's first notifyChanges.
 */
package com.lanratra.ibraceletplus.aigoband.Female;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.CalendarCard;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.CardGridItem;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.CheckableLayout;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.OnCellItemChange;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.OnCellItemClick;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.OnItemRender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FemaleReminderCalendarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starting values only; initFemaleData overwrites all six from stored data before initCalendar
     * triggers the first render.
     */
    private int menstruation_length_data = 2;
    private int menstruation_period_data = 30;
    private String menstruation_start_data = "2017-11-06";
    private String child_sex_data = "1";
    private String child_birthday_data = "2017-11-06";
    private String due_date_data = "2017-11-06";

    private LinearLayout back_today_layout;
    private CalendarCard female_CalendarCard;
    private LinearLayout edit_layout;
    private RelativeLayout child_born_layout;
    private TextView female_reminder_message_text;
    private TextView child_born_text;


    /**
     * Source of every stored reminder setting read in initFemaleData, and the store that the edit
     * button writes its flag into.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    /**
     * 显示模式：3 显示距预产期天数，1、2、4 显示经期信息
     */
    private int type = 1;
    /**
     * Days from a cycle's first day to its ovulation day, counted from 0. It is set once in
     * initFemaleData and read by both DealWithDate and showDayDetails.
     */
    private long period_ovulation_day;
    /**
     * Cycle start at midnight. Every day count in this class is a millisecond difference measured
     * from this value.
     */
    private Calendar calendar_start;
    /**
     * Due date at midnight, read by the type 3 render path and by showChildBorn.
     */
    private Calendar calendar_due_date;
    /**
     * Used both to parse the stored dates and to format the date label in showDayDetails. It is
     * created in initFemaleData, so showDayDetails cannot run before that.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_female_reminder_calendar);
        setStatusFemaleRemind();

        ((LinearLayout) findViewById(R.id.llBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        female_reminder_message_text = (TextView) findViewById(R.id.female_reminder_message_text);
        child_born_text = (TextView) findViewById(R.id.child_born_text);

        back_today_layout = (LinearLayout) findViewById(R.id.back_today_layout);
        child_born_layout = (RelativeLayout) findViewById(R.id.child_born_layout);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);


        // Both layouts share this activity's onClick, which tells them apart by view id.
        back_today_layout.setOnClickListener(this);
        edit_layout.setOnClickListener(this);

        // Order matters here: initCalendar ends with notifyChanges, and that render reads the
        // cycle fields loaded by initFemaleData.
        initFemaleData();
        initCalendar();

    }


    private void initFemaleData() {
        type = 1;
        // Integer.parseInt throws NumberFormatException if the stored text is not a whole number,
        // and nothing here catches it, so onCreate would fail.
        menstruation_length_data = Integer.parseInt(iBraceletplusHelper.getRunningData("female_reminder_menstruation_length", "3"));
        menstruation_period_data = Integer.parseInt(iBraceletplusHelper.getRunningData("female_reminder_menstruation_period", "30"));
        menstruation_start_data = iBraceletplusHelper.getRunningData("female_reminder_menstruation_start", "2022-10-01");

        child_sex_data = iBraceletplusHelper.getRunningData("female_reminder_child_sex", "1");
        child_birthday_data = iBraceletplusHelper.getRunningData("female_reminder_child_birthday", "2017-11-06");
        due_date_data = iBraceletplusHelper.getRunningData("female_reminder_due_date_start", "2017-11-06");

        // getInstance starts at the current moment. If parsing fails below, that date is what
        // remains.
        calendar_start = Calendar.getInstance();
        calendar_due_date = Calendar.getInstance();

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both parses share one try block, so an unparseable start date also skips the due-date
        // parse and leaves the due date at today.
        try {
            Date date_menstruation_start = sdf.parse(menstruation_start_data);
            calendar_start.setTime(date_menstruation_start);

            Date date_due_date = sdf.parse(due_date_data);
            calendar_due_date.setTime(date_due_date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Zeroing hour, minute and second puts both dates at local midnight, so later millisecond
        // differences divide into whole days.
        calendar_start.set(Calendar.HOUR_OF_DAY, 0);
        calendar_start.set(Calendar.MINUTE, 0);
        calendar_start.set(Calendar.SECOND, 0);
        calendar_due_date.set(Calendar.HOUR_OF_DAY, 0);
        calendar_due_date.set(Calendar.MINUTE, 0);
        calendar_due_date.set(Calendar.SECOND, 0);

        // The ovulation day sits 14 days before the next cycle starts. A 30-day cycle gives 16 and
        // a 28-day cycle gives 14. A cycle shorter than 19 days makes it fall below 5, which
        // showDayDetails handles on its own path.
        period_ovulation_day = menstruation_period_data - 14;
    }


    /*加载日历数据*/
    private void initCalendar() {
        female_CalendarCard = (CalendarCard) findViewById(R.id.female_CalendarCard);
        // Click handler: it redraws the card, whitens the tapped cell's number, then writes the
        // message for that day.
        female_CalendarCard.setOnCellItemClick(new OnCellItemClick() {
            @Override
            public void onCellClick(View v, CardGridItem item) {
                female_CalendarCard.notifyChanges();

                // Disabled cells get no styling and no message.
                if (v.isEnabled()) {
                    // This cast assumes each cell's first child is the date TextView, the same
                    // layout that onRender relies on.
                    TextView tvDate = (TextView) ((CheckableLayout) v).getChildAt(0);
                    tvDate.setTextColor(getResources().getColor(R.color.white));
                    switch (type) {
                        case 1:
                        case 2:
                        case 4:
                            if (item.getDate() != null) {
                                Calendar date = item.getDate();
                                showDayDetails(date);
                            }
                            break;
                        case 3:
                            if (item.getDate() != null) {
                                showChildBorn(item.getDate());
                            }
                            break;
                    }
                }
            }
        });
        // Change callback: it refreshes the message for the card's displayed date, using the same
        // type split as clicks.
        female_CalendarCard.setOnCellItemChange(new OnCellItemChange() {
            @Override
            public void OnCellItemChange(Calendar date) {
                // The message uses the card's getDateDisplay rather than the callback's own date
                // argument, so the text follows whatever date the card reports as shown.
                switch (type) {
                    case 1:
                    case 2:
                        showDayDetails(female_CalendarCard.getDateDisplay());
                        break;
                    case 3:
                        showChildBorn(female_CalendarCard.getDateDisplay());
                        break;
                    case 4:
                        showDayDetails(female_CalendarCard.getDateDisplay());
                        break;
                }
            }
        });
        female_CalendarCard.setOnItemRender(new OnItemRender() {
            @Override
            public void onRender(CheckableLayout v, CardGridItem item) {
                // Each render first resets the text, background and colour by enabled state. A
                // cell that held a period background earlier only keeps it if this date qualifies
                // again.
                TextView tvDate = (TextView) v.getChildAt(0);
                tvDate.setText(item.getDayOfMonth().toString());
                tvDate.setBackground(getResources().getDrawable(R.drawable.calendar_bg));
                if (v.isEnabled()) {
                    tvDate.setTextColor(getResources().getColor(R.color.female_reminder_date));
                } else {
                    tvDate.setTextColor(getResources().getColor(R.color.female_reminder_date_light));
                }


                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                        if (item.getDate() != null) {
                            Calendar date = item.getDate();

                            /**
                             * 需要渲染日历事件
                             */

                            switch (DealWithDate(date)) {
                                // DealWithDate returns -1 for dates before the cycle start. No
                                // case matches -1, so those cells keep the default styling set
                                // above.
                                case 0: //安全期
                                    tvDate.setTextColor(getResources().getColor(R.color.female_reminder_safety_period_day));
                                    break;
                                // The first period (code 1) and later periods (code 2) are drawn
                                // the same way, in white on the menstruation background.
                                case 1: //经期第一天与其他
                                case 2:
                                    tvDate.setTextColor(getResources().getColor(R.color.white));
                                    tvDate.setBackground(getResources().getDrawable(R.drawable.calendar_menstruation));
                                    break;
                                case 3://排卵期
                                    tvDate.setTextColor(getResources().getColor(R.color.female_reminder_ovulation));
                                    break;
                            }
                        }
                        break;
                    case 3:
                        if (item.getDate() != null) {
                            Calendar date = item.getDate();
                            // This sets the cell's Calendar to midnight so that it compares with
                            // calendar_due_date, which was also zeroed.
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                            date.set(Calendar.SECOND, 0);
                            long calendar_due_date = FemaleReminderCalendarActivity.this.calendar_due_date.getTimeInMillis();
                            long date_day = date.getTimeInMillis();

                            long date_due_date_below = date_day - calendar_due_date;

                            // Integer division drops any remainder, so the background is applied
                            // only when the cell's midnight is later than the due date by less
                            // than one full day of milliseconds.
                            if (date_day > calendar_due_date && date_due_date_below / (24 * 60 * 60 * 1000) == 0) {
                                tvDate.setTextColor(getResources().getColor(R.color.white));
                                tvDate.setBackground(getResources().getDrawable(R.drawable.calendar_child_born));
                            }
                        }
                        break;
                }


            }
        });
        // This first render pass runs only after all three callbacks are installed, so every cell
        // is styled and not just drawn plainly.
        female_CalendarCard.notifyChanges();
    }


    /**
     * 处理日期数据
     * 返回 -1: 早于经期开始日期, 0: 安全期, 1: 第一个经期, 2: 之后的经期, 3: 排卵期
     */
    private int DealWithDate(Calendar date) {
        // The passed Calendar is set to midnight in place, so the caller's object changes as well.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        /**
         * 基本的时间数据
         */
        // 开始时间 毫秒
        long menstruation_start_date = calendar_start.getTimeInMillis();
        // 查询日期 毫秒
        long date_date = date.getTimeInMillis();
        // 小于经期开始日期则不处理
        if (date_date < menstruation_start_date) {
            // Dates before the recorded start are left unclassified.
            return -1;
        }

        // 相隔天数
        long date_below = date_date - menstruation_start_date;

        // Rounded to whole days, so an hour gained or lost to a time change does not shift the count.
        long days = Math.round(date_below / (1000.0 * 60 * 60 * 24));

        // 经期长度
        int menstruation_length = menstruation_length_data;

        // 第一处 查看是否是经期
        if (days <= menstruation_length - 1) {
            // The first period covers days 0 to length-1. With a length of 3, that means days 0, 1
            // and 2.
            return 1;

        }

        // 生理周期
        int menstruation_period = menstruation_period_data;

        // 求出查询日期和开始时间经历了多少个生理周期
        long days_period = days / menstruation_period;

        // 排卵期开始与结束（相对经期开始的天数）
        long period_ovulation_start_day = period_ovulation_day - 19;
        // These are placeholders; the branch below replaces both with values based on the cycle
        // the date falls in.
        long period_ovulation_end_day = period_ovulation_day - 10;

        if (days_period >= 0) {

            // 当前时间在所属生理周期里的天数在经期长度内，说明就是经期
            if (days % menstruation_period <= menstruation_length - 1) {
                // A later period matches by position within its cycle. With a 30-day cycle and a
                // length of 3, day 31 gives remainder 1, which is at most 2, so it returns 2.
                return 2;
            }

            // 下一个生理周期开始的天数
            long next_period_start_day = (days_period + 1) * menstruation_period;
            // With ovulation day at P-14, this window runs from 5 days before to 4 days after
            // ovulation within the current cycle. For day 41 in a 30-day cycle, the next start is
            // 60 and the window is 41 to 50, so day 41 returns 3.
            period_ovulation_start_day = next_period_start_day - 19;
            period_ovulation_end_day = next_period_start_day - 10;
        }

        if (days >= period_ovulation_start_day && days <= period_ovulation_end_day) {
            return 3;
        }


        // Any day that is neither a period day nor inside the window counts as the safe period.
        return 0;
    }

    private int DealWithDateOld(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        long menstruation_start_date = calendar_start.getTimeInMillis();
        long date_date = date.getTimeInMillis();
        if (date_date < menstruation_start_date) {
            // 当前时间小于月经日期
            return 0;
        }

        long date_below = date_date - menstruation_start_date;
        long date_minutes = date_below / (1000 * 60 * 60 * 24);
        if (date_minutes <= menstruation_length_data - 1) {
            // 当前时间在第一个月经期
            return 1;
        } else if (date_minutes / menstruation_period_data >= 1 && date_minutes % menstruation_period_data <= menstruation_length_data - 1) {
            // 当前时间是在月经期
            return 2;
        } else {
            if (period_ovulation_day - 5 >= 0) {
                // 如果排卵日离生理周期开始大于5天，说明排卵日在同一个周期
                if (date_minutes == period_ovulation_day) {
                    // 是排卵日
                    return 4;
                } else if (date_minutes > period_ovulation_day && (date_minutes - period_ovulation_day) % menstruation_period_data == 0) {
                    return 4;
                } else if (date_minutes >= period_ovulation_day - 5 && date_minutes <= period_ovulation_day - -4) {
                    // 是排卵期
                    return 3;
                } else if (date_minutes > period_ovulation_day - -4) {
                    long period_surplus = date_minutes % menstruation_period_data;
                    if (period_surplus >= period_ovulation_day - 5 && period_surplus <= period_ovulation_day - -4) {
                        // 是排卵期
                        return 3;
                    }
                }
            } else {
                // 如果排卵日离生理周期开始小于5天
                if (date_minutes >= period_ovulation_day - 5 && date_minutes <= period_ovulation_day - -4) {
                    return 3;
                } else if (date_minutes > period_ovulation_day - -4) {
                    long period_surplus = date_minutes % menstruation_period_data;
                    if (period_surplus >= period_ovulation_day - 5 && period_surplus <= period_ovulation_day - -4) {
                        return 3;
                    }
                }
            }

            return 0;

        }
    }


    /**
     * 显示正在展示的信息
     */
    private int showDayDetails(Calendar date) {
        // The label is formatted before the time is zeroed. The pattern only prints year, month
        // and day, so the result is the same either way.
        Date dater = date.getTime();
        String years = sdf.format(dater);


        /**
         * 基本的时间数据
         */
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        // 开始时间 毫秒
        long menstruation_start_date = calendar_start.getTimeInMillis();
        // 查询日期 毫秒
        long date_date = date.getTimeInMillis();
        // 小于经期开始日期则只显示日期
        if (date_date < menstruation_start_date) {
            // Dates before the cycle start show only the date, with no phase text.
            female_reminder_message_text.setText("" + years);
            return 0;
        }

        // 相隔天数
        long date_below = date_date - menstruation_start_date;

        long days = Math.round(date_below / (1000.0 * 60 * 60 * 24));

        // 经期长度
        int menstruation_length = menstruation_length_data;

        // 第一处 查看是否是经期,并求出经期具体计数
        if (days <= menstruation_length - 1) {
            // The period day is counted from 1, so day 0 after the start shows 1.
            female_reminder_message_text.setText(years + " " + String.format(getResources().getString(R.string.female_reminder_menstruation_details), days + 1));
            return 1;

        }

        // 生理周期
        int menstruation_period = menstruation_period_data;

        // 求出查询日期和开始时间经历了多少个生理周期
        long days_period = days / menstruation_period;

        // 之后的经期,并求出经期具体计数
        if (days_period >= 1 && days % menstruation_period <= menstruation_length - 1) {
            // The count restarts at each cycle. Day 31 in a 30-day cycle has days_period 1, so it
            // shows 31 + 1 - 30 = 2.
            female_reminder_message_text.setText(years + " " + String.format(getResources().getString(R.string.female_reminder_menstruation_details), days + 1 - days_period * menstruation_period_data));
            return 2;
        }

        // 排卵期开始与结束（相对经期开始的天数）
        long period_ovulation_start_day = period_ovulation_day - 5;
        // Subtracting -4 adds 4, so the window runs from 5 days before to 4 days after the
        // ovulation day. That is nine days, or days 11 to 20 for a 30-day cycle.
        long period_ovulation_end_day = period_ovulation_day - -4;

        // This branch is taken when the ovulation day is under 5, e.g. a 16-day cycle gives 2 and
        // a window of -3 to 6. The exact-ovulation-day message is never shown here.
        if (period_ovulation_day - 5 < 0) {
            if (days >= period_ovulation_start_day && days <= period_ovulation_end_day) {
                // The day within the ovulation window counts from 1. With a start of 11, day 11
                // shows 1 and day 20 shows 10.
                female_reminder_message_text.setText(years + " " + String.format(getResources().getString(R.string.female_reminder_ovulation_date_details), days - period_ovulation_start_day + 1));
                return 3;
            }
            if (days > period_ovulation_end_day) {
                long days_period_surplus = days % menstruation_period;
                // Later cycles are matched by their position within the cycle. With a 16-day
                // cycle, day 19 has remainder 3, falls inside -3..6 and is shown as ovulation day
                // 7.
                if (days_period_surplus >= period_ovulation_start_day && days_period_surplus <= period_ovulation_end_day) {
                    female_reminder_message_text.setText(years + " " + String.format(getResources().getString(R.string.female_reminder_ovulation_date_details), days_period_surplus - period_ovulation_start_day + 1));
                    return 3;
                }
            }
            female_reminder_message_text.setText(years + " " + getResources().getString(R.string.female_reminder_security_period));
            return 0;
        }

        /**
         * 判断排卵日或者排卵期数据
         */
        if (days == period_ovulation_day) {
            // The exact ovulation day is checked before the window, so in a 30-day cycle day 16
            // shows the ovulation-day message and not window day 6.
            female_reminder_message_text.setText(years + " " + getResources().getString(R.string.female_reminder_ovulation_day));
            return 4;
        }
        // The ovulation day repeats every cycle. With a 30-day cycle, days 16, 46 and 76 all
        // match.
        if (days > period_ovulation_day && (days - period_ovulation_day) % menstruation_period == 0) {
            female_reminder_message_text.setText(years + " " + getResources().getString(R.string.female_reminder_ovulation_day));
            return 4;
        }
        // Inside the first cycle's window, the day is counted from 1. Day 11 of a 30-day cycle
        // shows 1.
        if (days >= period_ovulation_start_day && days <= period_ovulation_end_day) {
            female_reminder_message_text.setText(years + " " + String.format(getResources().getString(R.string.female_reminder_ovulation_date_details), days - period_ovulation_start_day + 1));
            return 3;
        }
        // Later cycles are matched by remainder. Day 41 in a 30-day cycle gives 11, which is the
        // window's first day, so it shows 1.
        if (days > period_ovulation_end_day) {
            long days_period_surplus = days % menstruation_period;
            if (days_period_surplus >= period_ovulation_start_day && days_period_surplus <= period_ovulation_end_day) {
                female_reminder_message_text.setText(years + " " + String.format(getResources().getString(R.string.female_reminder_ovulation_date_details), days_period_surplus - period_ovulation_start_day + 1));
                return 3;
            }
        }
        // A day that fits no period or ovulation rule is shown as the safe period.
        female_reminder_message_text.setText(years + " " + getResources().getString(R.string.female_reminder_security_period));
        return 0;
    }


    /**
     * 展示孕期信息
     */
    private void showChildBorn(Calendar date) {
        // This zeroes the passed Calendar in place to match the midnight due date.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        long calendar_due_date = FemaleReminderCalendarActivity.this.calendar_due_date.getTimeInMillis();
        long date_date = date.getTimeInMillis();
        // Any date after the due date shows 0.
        if (date_date > calendar_due_date) {
            child_born_text.setText("0");
        } else {
            // The count includes the due date itself. On the due date the difference is 0, so it
            // shows 1, and ten days before it shows 11. Rounding absorbs an hour gained or lost
            // between the two midnights.
            long day = Math.round((calendar_due_date - date_date) / (24.0 * 60 * 60 * 1000)) + 1;
            child_born_text.setText("" + day);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches the two layouts registered in onCreate by their view ids.
        if (id == R.id.back_today_layout) {
            // 返回今天
            female_CalendarCard.setBackToday();
        } else if (id == R.id.edit_layout) {
            // The edit flag is stored as the text "true" before the editor opens, and finish then
            // closes this calendar screen.
            iBraceletplusHelper.addRunningData("FEMALE_EDIT_MODE", String.valueOf(true));
            startActivity(new Intent(getActivity(),FemaleReminderActivity.class));
            finish();
        }
    }
}
