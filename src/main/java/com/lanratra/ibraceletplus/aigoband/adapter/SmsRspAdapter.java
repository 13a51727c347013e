/*
 * Adapts a list of SMS reply items to rows that show the reply text and a delete icon. Each row
 * view gets a ViewHolder kept in its tag, so the child views are looked up only once. A delete
 * click reports the item's SmsRspId to the registered DeleteItemListener, and a listener must be
 * set before any delete is clicked. The editing methods change the held list in place and then ask
 * the list to redraw.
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
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;

import java.util.List;

public class SmsRspAdapter extends BaseAdapter {

    private Context context;
    private List<SmsRspInfoItem> listItems;
    private LayoutInflater inflater;

    public SmsRspAdapter(Context context, List<SmsRspInfoItem> list) {
        this.context = context;
        listItems = list;
        inflater = LayoutInflater.from(context);
    }

    private DeleteItemListener mDeleteItemListener;

    public void setDeleteItemListener(DeleteItemListener mDeleteItemListener) {
        this.mDeleteItemListener = mDeleteItemListener;
    }

    public interface DeleteItemListener {
        public void onDelete(int id);
    }

    public interface AddAllCheckedListener {
        public void onComplete(boolean isAddAll);
    }

    /**
     * The given list itself becomes the backing list, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void updateAdapter(List<SmsRspInfoItem> contactList) {
        listItems = contactList;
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
        // Row ids are the items' SmsRspId values.
        return listItems.get(position).getSmsRspId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmsRspInfoItem itemBean = (SmsRspInfoItem) getItem(position);
        final ViewHolder holder;
        // Only views this adapter inflated carry a ViewHolder tag, so a recycled view always
        // yields a holder here.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_listview_smsrsp, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The id is stored in the holder and read when clicked, so a recycled row reports the item
        // it currently shows.
        holder.setContactId(itemBean.getSmsRspId());
        holder.content.setText(itemBean.getContent());

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteItemListener.onDelete(holder.getContactId());
            }
        });

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.ivDelete)
        ImageView ivDelete;
        @BindView(R.id.tvContent)
        TextView content;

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

    /**
     * Returns the list the adapter holds, not a copy, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    public List<SmsRspInfoItem> getItems() {
        return listItems;
    }

    public void remove(int position) {
        listItems.remove(position);
        notifyDataSetChanged();
    }

    public void removeBySmsRspId(int smsRspId) {
        // Every matching item is removed, and i is stepped back so the item that moves into the
        // freed index is checked too. For example, ids [3,5,5,7] with 5 removes index 1 twice and
        // leaves [3,7].
        for(int i = 0; i < listItems.size(); i++) {
            SmsRspInfoItem itemBean = (SmsRspInfoItem) getItem(i);
            if(itemBean.getSmsRspId() == smsRspId) {
                listItems.remove(i);
                i--;
                notifyDataSetChanged();
            }
        }
    }

    public void insert(SmsRspInfoItem item, int index) {
        // Index must lie between 0 and the list size, and items from index onward move down one
        // place.
        listItems.add(index, item);
        notifyDataSetChanged();
    }

}
