/*
 * Carries one weather report as ten int fields that can be sent between processes as an Android
 * Parcelable: a timestamp, day and evening weather values, lowest, highest and current
 * temperature, air quality, PM2.5, UV and AQI. writeToParcel writes the ten ints in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Adding or moving a field therefore means changing both together. No value is checked or
 * converted.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: Weather
 * Description: 天气描述
 */

public class Weather implements Parcelable {

    /**
     * The 0 initialisers are overwritten by both constructors, since each assigns all ten fields.
     */
    private int timestamp = 0;   //时间戳
    private int DaytimeWeather = 0; // 白天天气
    private int Eveningweather = 0; // 晚间天气
    private int lowestT = 0;     // 最低温度
    private int hightestT = 0;   // 最高温度
    private int airQuality = 0;   // 空气质量
    private int PM25 = 0;         // PM25
    private int UV = 0;          // 紫外线
    private int AQI = 0;          // AQI
    private int CurT = 0;        //当前温度

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getDaytimeWeather() {
        return DaytimeWeather;
    }

    public void setDaytimeWeather(int daytimeWeather) {
        DaytimeWeather = daytimeWeather;
    }

    public int getEveningweather() {
        return Eveningweather;
    }

    public void setEveningweather(int eveningweather) {
        Eveningweather = eveningweather;
    }

    public int getLowestT() {
        return lowestT;
    }

    public void setLowestT(int lowestT) {
        this.lowestT = lowestT;
    }

    public int getHightestT() {
        return hightestT;
    }

    public void setHightestT(int hightestT) {
        this.hightestT = hightestT;
    }

    public int getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    public int getPM25() {
        return PM25;
    }

    public void setPM25(int PM25) {
        this.PM25 = PM25;
    }

    public int getUV() {
        return UV;
    }

    public void setUV(int UV) {
        this.UV = UV;
    }

    public int getAQI() {
        return AQI;
    }

    public void setAQI(int AQI) {
        this.AQI = AQI;
    }

    public int getCurT() {
        return CurT;
    }

    public void setCurT(int curT) {
        CurT = curT;
    }

    /**
     * Parameters follow the same order as the parcel layout. With no no-arg constructor, a Weather
     * must be built either with all ten values or from a Parcel.
     */
    public Weather(int timestamp, int daytimeWeather, int eveningweather, int lowestT, int hightestT, int airQuality, int PM25, int UV, int AQI, int curT) {
        this.timestamp = timestamp;
        DaytimeWeather = daytimeWeather;
        Eveningweather = eveningweather;
        this.lowestT = lowestT;
        this.hightestT = hightestT;
        this.airQuality = airQuality;
        this.PM25 = PM25;
        this.UV = UV;
        this.AQI = AQI;
        CurT = curT;
    }

    /**
     * Reads ten ints in the order writeToParcel emits them. If a writer omitted timestamp, each
     * read here would take the next field's value, so DaytimeWeather would hold the evening
     * weather, and no error would signal the mismatch.
     */
    public Weather(Parcel in) {
       this.timestamp = in.readInt();
       this.DaytimeWeather = in.readInt();
       this.Eveningweather = in.readInt();
       this.lowestT = in.readInt();
       this.hightestT = in.readInt();
       this.airQuality = in.readInt();
       this.PM25 = in.readInt();
       this.UV = in.readInt();
       this.AQI = in.readInt();
       this.CurT = in.readInt();
    }

    /**
     * Used by Parcel readers to rebuild Weather objects; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because only ints are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire layout shared with the Parcel constructor: timestamp first, CurT
        // last, ten 4-byte ints making 40 bytes of data in total.
        dest.writeInt(this.timestamp);
        dest.writeInt(this.DaytimeWeather);
        dest.writeInt(this.Eveningweather);
        dest.writeInt(this.lowestT);
        dest.writeInt(this.hightestT);
        dest.writeInt(this.airQuality);
        dest.writeInt(this.PM25);
        dest.writeInt(this.UV);
        dest.writeInt(this.AQI);
        dest.writeInt(this.CurT);
    }
}
