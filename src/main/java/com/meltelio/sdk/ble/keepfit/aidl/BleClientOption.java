/*
 * Groups a user profile, a device profile, an alarm list and a weather list so they travel in one
 * parcel. A part that isn't needed can be null. writeToParcel and the Parcel constructor use the
 * same order: userProfile, deviceProfile, alarms, weather.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ClassName: BleClientOption
 * Description: setOption 的参数: 用户信息, 手表配置, 闹钟, 天气; 不需要的部分为 null
 */

public class BleClientOption implements Parcelable {

    private UserProfile userProfile;
    private DeviceProfile deviceProfile;
    private List<AlarmInfoItem> itemsTimer;
    private List<Weather> weather;

    public BleClientOption(UserProfile userProfile, DeviceProfile deviceProfile, List<AlarmInfoItem> itemsTimer) {
        // Leaves the weather list null for callers that only send profiles and alarms.
        this(userProfile, deviceProfile, itemsTimer, null);
    }

    public BleClientOption(UserProfile userProfile, DeviceProfile deviceProfile, List<AlarmInfoItem> itemsTimer,
            List<Weather> weather) {
        this.userProfile = userProfile;
        this.deviceProfile = deviceProfile;
        this.itemsTimer = itemsTimer;
        this.weather = weather;
    }

    protected BleClientOption(Parcel in) {
        // Reads the parts in the order writeToParcel writes them; changing the order on one side
        // only breaks the round trip.
        userProfile = in.readTypedObject(UserProfile.CREATOR);
        deviceProfile = in.readTypedObject(DeviceProfile.CREATOR);
        // Uses AlarmInfoItem.CREATOR to rebuild each alarm, so the item's own field order decides
        // how each alarm is read.
        itemsTimer = in.createTypedArrayList(AlarmInfoItem.CREATOR);
        weather = in.createTypedArrayList(Weather.CREATOR);
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public List<AlarmInfoItem> getItemsTimer() {
        return itemsTimer;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static final Creator<BleClientOption> CREATOR = new Creator<BleClientOption>() {
        @Override
        public BleClientOption createFromParcel(Parcel in) {
            return new BleClientOption(in);
        }

        @Override
        public BleClientOption[] newArray(int size) {
            return new BleClientOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null parts and null lists are written as such and read back as null.
        dest.writeTypedObject(userProfile, flags);
        dest.writeTypedObject(deviceProfile, flags);
        // Each alarm in the list is written through AlarmInfoItem.writeToParcel.
        dest.writeTypedList(itemsTimer);
        dest.writeTypedList(weather);
    }
}
