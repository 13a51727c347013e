/*
 * Holds one stored alarm or reminder as plain fields with getters and setters, and turns it into
 * the band SDK's alarm type through the static setAlarm. Only the id, enable, hour, minute, weekly
 * and name fields reach the SDK item. The start, end, snooze, repeat, type and fireday fields stay
 * on this bean and are not read by the conversion.
 */
package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One alarm_info row: an alarm or reminder of the band (alarm, sedentary, drink, pill, quiet time ...).
 * weekly holds one bit a day, Monday in bit 0 to Sunday in bit 6, in the order of DupMainActivity.week.
 */
public class AlarmInfoItem {

    /**
     * Kept as a long, but setAlarm narrows it to int, so only its low 32 bits reach the SDK item.
     */
    private long alarm_id;
    private int type;
    private int subtype;
    private String name;
    /**
     * Only bits 0 to 6 are read by setAlarm. Higher bits change neither the day flags nor the
     * one-shot test.
     */
    private int weekly;
    private String fireday;
    private int snooze;
    private int snooze_repeat;
    private int hour;
    private int minute;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int starthour;
    private int startminute;
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endhour;
    private int endminute;
    private int repeat_hour;
    private int repeat_schedule;
    private int repeat_times;
    /**
     * Passed unchanged to the SDK item's enable type; no range is checked here.
     */
    private int enable;

    public long getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(long alarm_id) {
        this.alarm_id = alarm_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeekly() {
        return weekly;
    }

    public void setWeekly(int weekly) {
        this.weekly = weekly;
    }

    public void setFireday(String fireday) {
        this.fireday = fireday;
    }

    public int getSnooze() {
        return snooze;
    }

    public void setSnooze(int snooze) {
        this.snooze = snooze;
    }

    public int getSnooze_repeat() {
        return snooze_repeat;
    }

    public void setSnooze_repeat(int snooze_repeat) {
        this.snooze_repeat = snooze_repeat;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getStarthour() {
        return starthour;
    }

    public void setStarthour(int starthour) {
        this.starthour = starthour;
    }

    public int getStartminute() {
        return startminute;
    }

    public void setStartminute(int startminute) {
        this.startminute = startminute;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getEndhour() {
        return endhour;
    }

    public void setEndhour(int endhour) {
        this.endhour = endhour;
    }

    public int getEndminute() {
        return endminute;
    }

    public void setEndminute(int endminute) {
        this.endminute = endminute;
    }

    public void setRepeat_hour(int repeat_hour) {
        this.repeat_hour = repeat_hour;
    }

    public void setRepeat_schedule(int repeat_schedule) {
        this.repeat_schedule = repeat_schedule;
    }

    public int getRepeat_times() {
        return repeat_times;
    }

    public void setRepeat_times(int repeat_times) {
        this.repeat_times = repeat_times;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Builds the SDK's alarm for the band from a stored alarm: the name becomes the content, each
     * weekly bit one day's flag, and an alarm without repeat days rings once.
     */
    public static com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem setAlarm(AlarmInfoItem alarm) {
        com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem item = new com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem();
        // Read once, so the seven day shifts and the one-shot test below all work on the same
        // value.
        int weekly = alarm.getWeekly();
        item.setAlarm_id((int) alarm.getAlarm_id());
        item.setEnableType(alarm.getEnable());
        item.setHour(alarm.getHour());
        item.setMinute(alarm.getMinute());
        // Each day flag is bit n of weekly shifted down and masked to 0 or 1. For example, weekly
        // 5 (binary 101) gives Monday 1, Tuesday 0, Wednesday 1 and 0 for the remaining days.
        item.setEnableMonday(weekly & 1);
        item.setEnableTuesday((weekly >> 1) & 1);
        item.setEnableWednesday((weekly >> 2) & 1);
        item.setEnableThursday((weekly >> 3) & 1);
        item.setEnableFriday((weekly >> 4) & 1);
        item.setEnableSaturday((weekly >> 5) & 1);
        item.setEnableSunday((weekly >> 6) & 1);
        // The alarm is one-shot only when none of the seven day bits is set. Weekly 128 has bit 7
        // alone, so every day flag is 0 and the alarm is single, while weekly 5 repeats.
        item.setSingle((weekly & 0x7F) == 0);
        // A null name becomes empty content, so the SDK item never receives null text.
        item.setContent(alarm.getName() == null ? "" : alarm.getName());
        return item;
    }
}
