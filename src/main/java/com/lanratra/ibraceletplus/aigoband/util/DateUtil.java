package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.lanratra.ibraceletplus.aigoband.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: day, week and month boundaries in local time and the date texts of the screens.
 */
public class DateUtil {

    /**
     * Day names by Calendar.DAY_OF_WEEK - 1, Sunday first.
     */
    public static final int[] week = { R.string.week_sun, R.string.week_mon, R.string.week_tue, R.string.week_wed,
            R.string.week_thu, R.string.week_fri, R.string.week_sat };

    /**
     * Month names by Calendar.MONTH.
     */
    public static final int[] month = { R.string.date_util_month_1, R.string.date_util_month_2, R.string.date_util_month_3,
            R.string.date_util_month_4, R.string.date_util_month_5, R.string.date_util_month_6, R.string.date_util_month_7,
            R.string.date_util_month_8, R.string.date_util_month_9, R.string.date_util_month_10, R.string.date_util_month_11,
            R.string.date_util_month_12 };

    /**
     * Patterns of the fields year, month, day, hour, minute, second, each with the separator that
     * comes before it.
     */
    private static final String[] FIELDS = { "yyyy", "-MM", "-dd", " HH", ":mm", ":ss" };

    /**
     * The fields from index start to end of date, e.g. (date, 0, 2) "2024-05-01", (date, 0, 4)
     * "2024-05-01 08:30", (date, 1, 4) "05-01 08:30", (date, 0, 0) "2024".
     */
    public static String getDateString(Date date, int start, int end) {
        StringBuilder pattern = new StringBuilder();
        for (int i = start; i <= end; i++) {
            pattern.append(FIELDS[i]);
        }
        String format = pattern.toString();
        if (start > 0) {
            format = format.substring(1);
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String getDateYM(Date date) {
        return getDateString(date, 0, 1);
    }

    public static String getDateYMD(Date date) {
        return getDateString(date, 0, 2);
    }

    public static String getDateYMDHM(Date date) {
        return getDateString(date, 0, 4);
    }

    public static String getDateYMDHMS(Date date) {
        return getDateString(date, 0, 5);
    }

    public static String getDateHMS(Date date) {
        return getDateString(date, 3, 5);
    }

    /**
     * Midnight of the day offset days after date.
     */
    public static Date getDateOffset(Date date, int offset) {
        Calendar calendar = getDay(date);
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /**
     * Midnight of the Sunday that begins the week offset weeks after the week of date.
     */
    public static Date getWeekOffset(Date date, int offset) {
        Calendar calendar = getDay(date);
        calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK) + 7 * offset);
        return calendar.getTime();
    }

    /**
     * Midnight of the first day of the month offset months after the month of date.
     */
    public static Date getMonthOffset(Date date, int offset) {
        Calendar calendar = getDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);
        return calendar.getTime();
    }

    /**
     * Whole days from the day of to to the day of from, e.g. yesterday and today give -1.
     */
    public static int getOffset(Date from, Date to) {
        Calendar start = getDay(from);
        Calendar end = getDay(to);
        // Rounded, so a day of 23 or 25 hours at a daylight saving change still counts one.
        return Math.round((start.getTimeInMillis() - end.getTimeInMillis()) / (24 * 3600 * 1000f));
    }

    private static Calendar getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Short name of the day, index 0 Sunday to 6 Saturday as in week.
     */
    public static String getWeekString(int index) {
        return new DateFormatSymbols().getShortWeekdays()[Calendar.SUNDAY + index];
    }

    /**
     * Minutes as hours and minutes, e.g. 485 gives "08:05".
     */
    public static String getHM(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Seconds as minutes and seconds, e.g. 75 gives "01:15".
     */
    public static String secToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The band's hour format for the time setting (0 follow the phone, 1 twelve-hour, 2
     * twenty-four-hour): 1 for twenty-four-hour, 0 for twelve-hour.
     */
    public static int getHourFormat(Context context, int index) {
        boolean is24;
        if (index == 1) {
            is24 = false;
        } else if (index == 2) {
            is24 = true;
        } else {
            is24 = DateFormat.is24HourFormat(context);
        }
        return is24 ? 1 : 0;
    }
}
