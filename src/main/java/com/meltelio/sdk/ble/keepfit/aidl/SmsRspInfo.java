/*
 * Wraps a list of SmsRspInfoItem so the whole list crosses a Parcel boundary as one object. The
 * list is written and read with SmsRspInfoItem's own parcel methods.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ClassName: SmsRspInfo
 * Description: 短信快捷回复列表
 */

public class SmsRspInfo implements Parcelable {

    private List<SmsRspInfoItem> items;

    public SmsRspInfo(List<SmsRspInfoItem> items) {
        this.items = items;
    }

    protected SmsRspInfo(Parcel in) {
        // Rebuilds each entry with SmsRspInfoItem.CREATOR and yields null if a null list was
        // written.
        items = in.createTypedArrayList(SmsRspInfoItem.CREATOR);
    }

    /**
     * Returns the list given to the constructor or read from the parcel, which may be null.
     */
    public List<SmsRspInfoItem> getItems() {
        return items;
    }

    public static final Creator<SmsRspInfo> CREATOR = new Creator<SmsRspInfo>() {
        @Override
        public SmsRspInfo createFromParcel(Parcel in) {
            return new SmsRspInfo(in);
        }

        @Override
        public SmsRspInfo[] newArray(int size) {
            return new SmsRspInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }
}
