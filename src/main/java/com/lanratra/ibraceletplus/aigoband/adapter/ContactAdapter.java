/*
 * Supplies contact rows showing a name and a phone number from a list of ContactInfoItem to a
 * ListView. Row views are reused through a tagged ViewHolder whose views ButterKnife fills. The
 * adapter keeps the caller's list object, so remove, insert and removeByContactId change that same
 * list before refreshing, while updateAdapter swaps in another list. Tapping a row's delete icon
 * passes that row's contact id to the DeleteItemListener, which must be set before any tap.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanratra.ibraceletplus.aigoband.R;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    private Context context;

    private List<ContactInfoItem> listItems;
    private LayoutInflater inflater;
    private DeleteItemListener mDeleteItemListener;

    public ContactAdapter(Context context, List<ContactInfoItem> userListItems) {
        this.context = context;
        this.listItems = userListItems;
        inflater = LayoutInflater.from(context);
    }

    public void setDeleteItemListener(DeleteItemListener listener) {
        this.mDeleteItemListener = listener;
    }

    public void updateAdapter(List<ContactInfoItem> userListItems) {
        this.listItems = userListItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are contact ids, not positions.
        return listItems.get(position).getContactId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactInfoItem listItem = (ContactInfoItem) getItem(position);

        ViewHolder holder;
        // A recycled row already carries its holder as its tag. A new row gets a holder created
        // and attached, so later binds skip the view lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_listview_contact,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The id is stored on the holder and read only when the icon is tapped. A recycled row
        // therefore reports the contact it shows now, not the one it first showed.
        holder.setContactId(listItem.getContactId());
        holder.contactName.setText(listItem.getContactName());
        holder.contanctPhoneNum.setText(listItem.getPhoneNum());
        final ViewHolder itemHolder = holder;
        // Each bind replaces the icon's previous listener.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteItemListener.onDelete(itemHolder.getContactId());
            }
        });
        return convertView;
    }

    public List<ContactInfoItem> getItems() {
        return this.listItems;
    }

    /**
     * position indexes the current list, and List.remove throws if it is out of range.
     */
    public void remove(int position) {
        this.listItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Walks the list by index and removes an entry whose contact id matches, refreshing after each
     * removal. With no match, nothing changes.
     */
    public void removeByContactId(int contactId) {
        for (int i = 0; i < this.listItems.size(); i++) {
            if(((ContactInfoItem) this.getItem(i)).getContactId() == contactId) {
                this.listItems.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * index may equal the list size, which appends the item.
     */
    public void insert(ContactInfoItem info, int index) {
        this.listItems.add(index, info);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @BindView(R.id.ivDelete) ImageView ivDelete;
        @BindView(R.id.tvName) TextView contactName;
        @BindView(R.id.tvPhoneNum) TextView contanctPhoneNum;

        private int contactId;
        public int getContactId() {
            return contactId;
        }

        public void setContactId(int contactId) {
            this.contactId = contactId;
        }

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface DeleteItemListener {
        void onDelete(int contactId);
    }

    public interface AddAllCheckedListener {
        void onComplete(boolean complete);
    }
}
