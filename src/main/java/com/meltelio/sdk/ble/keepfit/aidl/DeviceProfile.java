/*
 * Holds a watch's settings as plain fields (screen light, vibration, a do-not-disturb window given
 * as start and end hour and minute, call alerts, short video, a wear mode and a screen brightness
 * level) and lets them cross process boundaries as an Android Parcelable. writeToParcel flattens
 * the fields in a fixed sequence, and CREATOR rebuilds an object through the Parcel constructor,
 * which reads that same sequence back, so the two must always change together. Setters and
 * constructors store values as given, with no range checks.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: DeviceProfile
 * Description: 手表配置文件
 */

public class DeviceProfile implements Parcelable {

    //亮屏
    private boolean enableLight=false;
    //震动
    private boolean enableVibrate=false;
    //免打扰
    private boolean enableQuite=false;
    //免打扰开始 时
    private int quiteStartHour=0;
    private int quiteEndHour=0;

    //分
    private int quiteStartMin=0;
    /**
     * Pairs with quiteEndHour; for example, a window from 22:30 to 07:00 is stored as
     * quiteStartHour 22, quiteStartMin 30, quiteEndHour 7, quiteEndMin 0.
     */
    private int quiteEndMin=0;

    //来电提醒
    private boolean enableCalling=false;
    //短视频
    private boolean enableShortVideo=false;
    /**
     * Stored and parcelled as a raw int; nothing here interprets its values.
     */
    private int wearMode=0;
    //屏幕亮度等级
    private int lightDegree=4;

    /**
     * Leaves every switch off, the quiet-time values at 0 and lightDegree at 4, the field
     * initialisers' defaults; CREATOR builds objects through the Parcel constructor instead.
     */
    public DeviceProfile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three flag bytes, start
     * hour, start minute, end hour, end minute, two flag bytes, wear mode, brightness. A flag is
     * true for any non-zero byte. Reading out of order would not fail but would silently shift
     * values into the wrong fields.
     */
    public DeviceProfile(Parcel in) {
        this.enableLight = in.readByte()!=0;
        this.enableVibrate = in.readByte()!=0;
        this.enableQuite = in.readByte()!=0;
        this.quiteStartHour = in.readInt();
        this.quiteStartMin = in.readInt();
        this.quiteEndHour = in.readInt();
        this.quiteEndMin = in.readInt();
        this.enableCalling = in.readByte()!=0;
        this.enableShortVideo = in.readByte()!=0;
        this.wearMode = in.readInt();
        this.lightDegree=in.readInt();
    }

    /**
     * Takes the quiet-time values as start hour, end hour, start minute, end minute, unlike the
     * hour-then-minute pairing the parcel uses, so callers must follow this parameter order.
     */
    public DeviceProfile(boolean enableLight, boolean enableVibrate, boolean enableQuite, int quiteStartHour, int quiteEndHour, int quiteStartMin, int quiteEndMin, boolean enableCalling, boolean enableShortVideo, int wearMode,int lightDegree) {
        this.enableLight = enableLight;
        this.enableVibrate = enableVibrate;
        this.enableQuite = enableQuite;
        this.quiteStartHour = quiteStartHour;
        this.quiteEndHour = quiteEndHour;
        this.quiteStartMin = quiteStartMin;
        this.quiteEndMin = quiteEndMin;
        this.enableCalling = enableCalling;
        this.enableShortVideo = enableShortVideo;
        this.wearMode = wearMode;
        this.lightDegree=lightDegree;
    }

    public boolean isEnableLight() {
        return enableLight;
    }

    public void setEnableLight(boolean enableLight) {
        this.enableLight = enableLight;
    }

    public boolean isEnableVibrate() {
        return enableVibrate;
    }

    public void setEnableVibrate(boolean enableVibrate) {
        this.enableVibrate = enableVibrate;
    }

    public boolean isEnableQuite() {
        return enableQuite;
    }

    public void setEnableQuite(boolean enableQuite) {
        this.enableQuite = enableQuite;
    }

    public int getQuiteStartHour() {
        return quiteStartHour;
    }

    public void setQuiteStartHour(int quiteStartHour) {
        this.quiteStartHour = quiteStartHour;
    }

    public int getQuiteEndHour() {
        return quiteEndHour;
    }

    public void setQuiteEndHour(int quiteEndHour) {
        this.quiteEndHour = quiteEndHour;
    }

    public int getQuiteStartMin() {
        return quiteStartMin;
    }

    public void setQuiteStartMin(int quiteStartMin) {
        this.quiteStartMin = quiteStartMin;
    }

    public int getQuiteEndMin() {
        return quiteEndMin;
    }

    public void setQuiteEndMin(int quiteEndMin) {
        this.quiteEndMin = quiteEndMin;
    }

    public boolean isEnableCalling() {
        return enableCalling;
    }

    public void setEnableCalling(boolean enableCalling) {
        this.enableCalling = enableCalling;
    }

    public boolean isEnableShortVideo() {
        return enableShortVideo;
    }

    public void setEnableShortVideo(boolean enableShortVideo) {
        this.enableShortVideo = enableShortVideo;
    }

    public int getWearMode() {
        return wearMode;
    }

    public void setWearMode(int wearMode) {
        this.wearMode = wearMode;
    }

    public int getLightDegree() {
        return lightDegree;
    }

    public void setLightDegree(int lightDegree) {
        this.lightDegree = lightDegree;
    }

    /**
     * Lets Parcel readers rebuild a DeviceProfile through the Parcel constructor; newArray returns
     * an array of nulls of the requested size.
     */
    public static final Creator<DeviceProfile> CREATOR = new Creator<DeviceProfile>() {
        @Override
        public DeviceProfile createFromParcel(Parcel in) {
            return new DeviceProfile(in);
        }

        @Override
        public DeviceProfile[] newArray(int size) {
            return new DeviceProfile[size];
        }
    };

    /**
     * Returns the same CREATOR instance for callers that reach it through a method rather than the
     * field.
     */
    public static Creator<DeviceProfile> getCreator() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0, which the != 0 test on read turns back into
        // the flag; for example, enableLight true and enableVibrate false write bytes 1 then 0.
        dest.writeByte( (byte)(enableLight ?1:0));
        dest.writeByte((byte) (enableVibrate ?1:0));
        dest.writeByte( (byte)(enableQuite ?1:0));
        dest.writeInt(quiteStartHour);
        dest.writeInt(quiteStartMin);
        dest.writeInt(quiteEndHour);
        dest.writeInt(quiteEndMin);
        dest.writeByte( (byte)(enableCalling ?1:0));
        dest.writeByte( (byte)(enableShortVideo ?1:0));
        dest.writeInt(wearMode);
        dest.writeInt(lightDegree);
    }
}
