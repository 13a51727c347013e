/*
 * Wraps a list of ContactInfoItem so the whole list crosses a Parcel boundary as one object. The
 * list is written and read with ContactInfoItem's own parcel methods.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * ClassName: ContactInfo
 * Description: 联系人列表
 */

public class ContactInfo implements Parcelable {

    private List<ContactInfoItem> items;

    public ContactInfo(List<ContactInfoItem> items) {
        this.items = items;
    }

    protected ContactInfo(Parcel in) {
        // Rebuilds each entry with ContactInfoItem.CREATOR and yields null if a null list was
        // written.
        items = in.createTypedArrayList(ContactInfoItem.CREATOR);
    }

    /**
     * Returns the list given to the constructor or read from the parcel, which may be null.
     */
    public List<ContactInfoItem> getItemsContact() {
        return items;
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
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
