/*
 * Holds one reply entry: an int id and its text. A new instance starts at 0 and an empty string,
 * and the setters fill it in. writeToParcel and the Parcel constructor both use the order id,
 * content, so both must change together.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: SmsRspInfoItem
 * Description: 短信快捷回复 (编号, 内容)
 */

public class SmsRspInfoItem implements Parcelable {

    private int smsRspId = 0;
    private String content = "";

    public SmsRspInfoItem() {
    }

    /**
     * Must read in the order writeToParcel writes, because a Parcel carries no field names.
     */
    protected SmsRspInfoItem(Parcel in) {
        smsRspId = in.readInt();
        // Comes back as null if a null content was written, since setContent does not refuse null.
        content = in.readString();
    }

    public int getSmsRspId() {
        return smsRspId;
    }

    public void setSmsRspId(int smsRspId) {
        this.smsRspId = smsRspId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * SmsRspInfo uses this to rebuild each entry of its list.
     */
    public static final Creator<SmsRspInfoItem> CREATOR = new Creator<SmsRspInfoItem>() {
        @Override
        public SmsRspInfoItem createFromParcel(Parcel in) {
            return new SmsRspInfoItem(in);
        }

        @Override
        public SmsRspInfoItem[] newArray(int size) {
            return new SmsRspInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id before the text, matching the Parcel constructor.
        dest.writeInt(smsRspId);
        dest.writeString(content);
    }
}
