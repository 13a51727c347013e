/*
 * Feeds a ListView with ECardInfoItem rows that show only a name, using the same tagged-holder
 * reuse as ContactAdapter. The holder stores the card id in a field named contactId, so the delete
 * icon reports the id of the card the row shows now to the DeleteItemListener. The caller's list
 * is kept by reference, so remove, insert and removeById change that list and then refresh the
 * view.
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
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;

import java.util.List;

public class ECardAdapter extends BaseAdapter {

    private Context context;

    private List<ECardInfoItem> listItems;

    private LayoutInflater inflater;
    private DeleteItemListener mDeleteItemListener;

    public ECardAdapter(Context context, List<ECardInfoItem> userListItems) {
        this.context = context;
        this.listItems = userListItems;
        inflater = LayoutInflater.from(context);
    }

    public void setDeleteItemListener(DeleteItemListener listener) {
        this.mDeleteItemListener = listener;
    }

    public void updateAdapter(List<ECardInfoItem> userListItems) {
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
        // Row ids are card ids, not positions.
        return listItems.get(position).getEcardId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ECardInfoItem listItem = (ECardInfoItem) getItem(position);

        ViewHolder holder;
        // A recycled row reuses the holder in its tag; a new row gets a holder created and
        // attached.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_listview_ecard,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Stores the card id, which the click listener reads only when tapped.
        holder.setContactId(listItem.getEcardId());
        holder.content.setText(listItem.getName());
        final ViewHolder itemHolder = holder;
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteItemListener.onDelete(itemHolder.getContactId());
            }
        });
        return convertView;
    }

    public List<ECardInfoItem> getItems() {
        return this.listItems;
    }

    public void remove(int position) {
        this.listItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Walks the list by index, removes an entry whose id matches and refreshes after each removal.
     * With no match, nothing changes.
     */
    public void removeById(int id) {
        for (int i = 0; i < this.listItems.size(); i++) {
            if(((ECardInfoItem) this.getItem(i)).getEcardId() == id) {
                this.listItems.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * index may equal the list size, which appends the item.
     */
    public void insert(ECardInfoItem info, int index) {
        this.listItems.add(index, info);
        notifyDataSetChanged();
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

    public interface DeleteItemListener {
        void onDelete(int id);
    }

    public interface AddAllCheckedListener {
        void onComplete(boolean complete);
    }
}
