/*
 * Feeds a RecyclerView with date cells, each one seventh of the screen width. Each cell comes from
 * a map holding display text under "tvDate" and an opacity under "alpha". Tapping a cell reports
 * its bound position to the OnItemClickListener.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DateRecycleAdapter extends RecyclerView.Adapter{
    private LayoutInflater layoutInflater;
    private Context context;
    public ArrayList<HashMap<String, Object>> getData() {
        return alDate;
    }

    /**
     * Replaces the list without notifying the RecyclerView. The caller must call
     * notifyDataSetChanged for the change to show.
     */
    public void setData(ArrayList<HashMap<String, Object>> alDate) {
        this.alDate = alDate;
    }

    private ArrayList<HashMap<String,Object>> alDate = new ArrayList<HashMap<String, Object>>();
    public DateRecycleAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout ll= (LinearLayout) layoutInflater.inflate(R.layout.item_recycleview_date,parent,false);
        ViewGroup.LayoutParams ViewGroupDate= ll.getLayoutParams();
        // Integer division splits the screen into seven cells. For example, a width of 1080 px
        // gives 154 px per cell, so seven cells span 1078 px.
        ViewGroupDate.width= ViewUtil.getScreen(context).widthPixels/7;
        ll.setLayoutParams(ViewGroupDate);
        // Each created holder gets one listener. It reads the position from the view's tag, which
        // onBindViewHolder updates on every bind, so a reused cell reports its current position.
        ll.findViewById(R.id.tvDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.OnItemClick((Integer)v.getTag());
            }
        });
    return new DateViewHolder(ll);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tv=((DateViewHolder) holder).textView;
        tv.setText(alDate.get(position).get("tvDate").toString());
        // The "alpha" value must be a boxed Float; the cast from Object throws for other types
        // such as Double.
        tv.setAlpha((float)alDate.get(position).get("alpha"));
        tv.setTag(position);
    }

    @Override
    public int getItemCount() {
        return alDate.size();
    }

    private class DateViewHolder extends RecyclerView.ViewHolder{

        private TextView textView;
        private DateViewHolder(View itemView) {
            super(itemView);
            textView= (TextView) itemView.findViewById(R.id.tvDate);
        }

    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        public void OnItemClick(int position);
    }
}
