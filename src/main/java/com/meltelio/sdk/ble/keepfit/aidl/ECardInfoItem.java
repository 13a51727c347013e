/*
 * Holds one card entry: an int id, a name and a content string. The default constructor leaves
 * zero and empty strings. writeToParcel and the Parcel constructor both use the order id, name,
 * content, so both must change together.
 */
package com.meltelio.sdk.ble.keepfit.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClassName: ECardInfoItem
 * Description: 电子名片 (编号, 名称, 内容)
 */

public class ECardInfoItem implements Parcelable {

    private int ecardId = 0;
    private String name = "";
    private String content = "";

    public ECardInfoItem() {
    }

    /**
     * Stores the values as given; null strings are accepted and come back as null after parceling.
     */
    public ECardInfoItem(int ecardId, String name, String content) {
        this.ecardId = ecardId;
        this.name = name;
        this.content = content;
    }

    /**
     * Must read in the order writeToParcel writes; swapping the two strings would exchange name
     * and content silently.
     */
    protected ECardInfoItem(Parcel in) {
        ecardId = in.readInt();
        name = in.readString();
        content = in.readString();
    }

    public int getEcardId() {
        return ecardId;
    }

    public void setEcardId(int ecardId) {
        this.ecardId = ecardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * ECardInfo uses this to rebuild each entry of its list.
     */
    public static final Creator<ECardInfoItem> CREATOR = new Creator<ECardInfoItem>() {
        @Override
        public ECardInfoItem createFromParcel(Parcel in) {
            return new ECardInfoItem(in);
        }

        @Override
        public ECardInfoItem[] newArray(int size) {
            return new ECardInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id, then the name, then the content, matching the Parcel constructor.
        dest.writeInt(ecardId);
        dest.writeString(name);
        dest.writeString(content);
    }
}
