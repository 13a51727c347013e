/*
 * Holds one alarm: its id, enableType, hour and minute, seven weekday flags, the single flag and a
 * text. Every field starts at zero, false or empty. Instances cross process or AIDL boundaries
 * through Parcel. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, so a new field needs a matching line in both. The setters store any value without
 * checking its range.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: AlarmInfoItem
 * Description: 手表闹钟 (每个星期几一个 0/1 标志, single 为只响一次)
 */

public class AlarmInfoItem implements Parcelable {

    private int alarm_id = 0;
    private int enableType = 0;
    private int hour = 0;
    private int minute = 0;
    private int enableSunday = 0;
    private int enableMonday = 0;
    private int enableTuesday = 0;
    private int enableWednesday = 0;
    private int enableThursday = 0;
    private int enableFriday = 0;
    private int enableSaturday = 0;
    /**
     * Kept as a boolean here but written to the parcel as a single byte.
     */
    private boolean single = false;
    private String content = "";

    public AlarmInfoItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel carries no field names, so two
     * swapped lines would shift values into the wrong fields without any error.
     */
    protected AlarmInfoItem(Parcel in) {
        alarm_id = in.readInt();
        enableType = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        enableSunday = in.readInt();
        enableMonday = in.readInt();
        enableTuesday = in.readInt();
        enableWednesday = in.readInt();
        enableThursday = in.readInt();
        enableFriday = in.readInt();
        enableSaturday = in.readInt();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        single = in.readByte() != 0;
        // Comes back as null if a null content was written, since setContent does not refuse null.
        content = in.readString();
    }

    public int getAlarm_id() {
        return alarm_id;
    }

    public void setAlarm_id(int alarm_id) {
        this.alarm_id = alarm_id;
    }

    public int getEnableType() {
        return enableType;
    }

    public void setEnableType(int enableType) {
        this.enableType = enableType;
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

    public int getEnableSunday() {
        return enableSunday;
    }

    public void setEnableSunday(int enableSunday) {
        this.enableSunday = enableSunday;
    }

    public int getEnableMonday() {
        return enableMonday;
    }

    public void setEnableMonday(int enableMonday) {
        this.enableMonday = enableMonday;
    }

    public int getEnableTuesday() {
        return enableTuesday;
    }

    public void setEnableTuesday(int enableTuesday) {
        this.enableTuesday = enableTuesday;
    }

    public int getEnableWednesday() {
        return enableWednesday;
    }

    public void setEnableWednesday(int enableWednesday) {
        this.enableWednesday = enableWednesday;
    }

    public int getEnableThursday() {
        return enableThursday;
    }

    public void setEnableThursday(int enableThursday) {
        this.enableThursday = enableThursday;
    }

    public int getEnableFriday() {
        return enableFriday;
    }

    public void setEnableFriday(int enableFriday) {
        this.enableFriday = enableFriday;
    }

    public int getEnableSaturday() {
        return enableSaturday;
    }

    public void setEnableSaturday(int enableSaturday) {
        this.enableSaturday = enableSaturday;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Rebuilds items from a parcel; BleClientOption uses it to read its alarm list.
     */
    public static final Creator<AlarmInfoItem> CREATOR = new Creator<AlarmInfoItem>() {
        @Override
        public AlarmInfoItem createFromParcel(Parcel in) {
            return new AlarmInfoItem(in);
        }

        @Override
        public AlarmInfoItem[] newArray(int size) {
            return new AlarmInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 11 ints, then the single flag as a byte, then the content string, in the order
        // the Parcel constructor reads them.
        dest.writeInt(alarm_id);
        dest.writeInt(enableType);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(enableSunday);
        dest.writeInt(enableMonday);
        dest.writeInt(enableTuesday);
        dest.writeInt(enableWednesday);
        dest.writeInt(enableThursday);
        dest.writeInt(enableFriday);
        dest.writeInt(enableSaturday);
        dest.writeByte((byte) (single ? 1 : 0));
        dest.writeString(content);
    }
}
