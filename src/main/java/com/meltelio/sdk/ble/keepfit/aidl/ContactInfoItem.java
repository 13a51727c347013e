/*
 * Holds one contact: an int id, a phone number and a name. The default constructor leaves zero and
 * empty strings. writeToParcel and the Parcel constructor both use the order id, phone, name, so
 * adding or reordering a field needs a change on both sides.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: ContactInfoItem
 * Description: 联系人 (编号, 电话, 姓名)
 */

public class ContactInfoItem implements Parcelable {

    private int contactId = 0;
    private String phoneNum = "";
    private String contactName = "";

    public ContactInfoItem() {
    }

    /**
     * Stores the values as given; null strings are accepted and survive a parcel round trip as
     * null.
     */
    public ContactInfoItem(int contactId, String phoneNum, String contactName) {
        this.contactId = contactId;
        this.phoneNum = phoneNum;
        this.contactName = contactName;
    }

    /**
     * Must read in the order writeToParcel writes, because a Parcel carries no field names.
     */
    protected ContactInfoItem(Parcel in) {
        contactId = in.readInt();
        phoneNum = in.readString();
        contactName = in.readString();
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * ContactInfo uses this to rebuild each entry of its list.
     */
    public static final Creator<ContactInfoItem> CREATOR = new Creator<ContactInfoItem>() {
        @Override
        public ContactInfoItem createFromParcel(Parcel in) {
            return new ContactInfoItem(in);
        }

        @Override
        public ContactInfoItem[] newArray(int size) {
            return new ContactInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id first, then the phone number, then the name, matching the Parcel
        // constructor.
        dest.writeInt(contactId);
        dest.writeString(phoneNum);
        dest.writeString(contactName);
    }
}
