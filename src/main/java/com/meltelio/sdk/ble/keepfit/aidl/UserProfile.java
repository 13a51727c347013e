/*
 * Carries one user's body data as seven ints and sends it across processes as a Parcelable. The
 * Parcel constructor, reached through CREATOR, must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: UserProfile
 * Description: 用户信息 (身高 cm, 体重 kg, 步长, 单位, 性别, 年龄)
 */

public class UserProfile implements Parcelable {

    private int id = 0;
    private int height = 0;
    private int weight = 0;
    private int stride = 0;
    private int unit = 0;
    private int gender = 0;
    private int age = 0;

    public UserProfile(int id, int height, int weight, int stride, int unit, int gender, int age) {
        this.id = id;
        this.height = height;
        this.weight = weight;
        this.stride = stride;
        this.unit = unit;
        this.gender = gender;
        this.age = age;
    }

    /**
     * Reads id, height, weight, stride, unit, gender, age in exactly the order writeToParcel
     * writes them. Every field is an int, so a reordering on either side swaps values without any
     * error.
     */
    protected UserProfile(Parcel in) {
        id = in.readInt();
        height = in.readInt();
        weight = in.readInt();
        stride = in.readInt();
        unit = in.readInt();
        gender = in.readInt();
        age = in.readInt();
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getStride() {
        return stride;
    }

    public int getUnit() {
        return unit;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    /**
     * Android looks up this static field by name to rebuild UserProfile objects and arrays from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven ints, each 4 bytes in the Parcel, 28 bytes in all. Keep this order in step with
        // the Parcel constructor.
        dest.writeInt(id);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeInt(stride);
        dest.writeInt(unit);
        dest.writeInt(gender);
        dest.writeInt(age);
    }
}
