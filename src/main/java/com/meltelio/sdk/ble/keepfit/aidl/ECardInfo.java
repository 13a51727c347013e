/*
 * Wraps a list of ECardInfoItem so the whole list crosses a Parcel boundary as one object. The
 * list is written and read with ECardInfoItem's own parcel methods.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ClassName: ECardInfo
 * Description: 电子名片列表
 */

public class ECardInfo implements Parcelable {

    private List<ECardInfoItem> items;

    public ECardInfo(List<ECardInfoItem> items) {
        this.items = items;
    }

    protected ECardInfo(Parcel in) {
        // Rebuilds each entry with ECardInfoItem.CREATOR and yields null if a null list was
        // written.
        items = in.createTypedArrayList(ECardInfoItem.CREATOR);
    }

    /**
     * Returns the list given to the constructor or read from the parcel, which may be null.
     */
    public List<ECardInfoItem> getItemsECard() {
        return items;
    }

    public static final Creator<ECardInfo> CREATOR = new Creator<ECardInfo>() {
        @Override
        public ECardInfo createFromParcel(Parcel in) {
            return new ECardInfo(in);
        }

        @Override
        public ECardInfo[] newArray(int size) {
            return new ECardInfo[size];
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
