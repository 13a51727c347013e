/*
 * Lists contacts as rows that show the contact id and the contact's name and phone number. Views
 * are reused through convertView, and rows get their ids from item hash codes.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;

import java.util.List;

/**
 * 联系人列表
 */

public class SimpleAdapterContact extends ArrayAdapter<ContactInfoItem> {
    private LayoutInflater mInflater;
    private int mResource;
    private List<ContactInfoItem> mItems;
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    private boolean bInit = false;

    public SimpleAdapterContact(Context context, int resource, List<ContactInfoItem> items) {
        super(context, resource, items);

        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mItems = items;
    }

    public boolean isbInit() {
        return bInit;
    }

    public void setbInit(boolean bInit) {
        this.bInit = bInit;
    }

    @Override
    public long getItemId(int position) {
        ContactInfoItem item = getItem(position);
        return item.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A new row is inflated only when no recycled view is offered, and a reused row has every
        // field overwritten below.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        final ContactInfoItem contact = mItems.get(position);
        // The contact id is stored as an Integer tag and also shown in the layout's tvAlarmId
        // view.
        view.setTag(Integer.valueOf(contact.getContactId()));
        TextView alarmId = (TextView) view.findViewById(R.id.tvAlarmId);
        alarmId.setText(String.valueOf(contact.getContactId()));
        TextView title = (TextView) view.findViewById(R.id.tvTitle);

        // Name and number are joined by a colon with no space.
        title.setText(String.format("%s:%s", contact.getContactName(), contact.getPhoneNum()));

        return view;
    }
}
