/*
 * Feeds an expandable list from two parallel lists of string maps: group i takes its header from
 * mGroupList.get(i) and its children from mChildList.get(i). Group rows show the "tvTime" value.
 * Each child row picks its layout from its "type" value: type 2 shows a count with start and end
 * times, and any other type shows health, time and heart values. Only type 1 turns the health text
 * red when an abnormality count is non-zero. A new row view is inflated on every call, and
 * convertView is never reused.
 */
package com.lanratra.ibraceletplus.aigoband.ecg;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionListAdapter extends BaseExpandableListAdapter {
    /**
     * Both lists are stored exactly as they are passed in, so they are the caller's own objects.
     * Index i of mChildList must hold the children of group i.
     */
    ArrayList<HashMap<String, String>> mGroupList;
    ArrayList<ArrayList<HashMap<String, String>>> mChildList;

    public SessionListAdapter(ArrayList<HashMap<String, String>> groupList, ArrayList<ArrayList<HashMap<String, String>>> childList) {
        mGroupList = groupList;
        mChildList = childList;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This throws IndexOutOfBoundsException if mChildList has fewer entries than mGroupList.
        return mChildList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the sum of the two positions; for example, group 2 child 3 gives 5.
        return groupPosition + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HashMap<String, String> groupList = (HashMap<String, String>) getGroup(groupPosition);

        // attachToRoot is false, so the list view adds the new row itself. convertView is ignored
        // here as well.
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expandablelistview_group, parent, false);
        TextView tvTime = vi.findViewById(R.id.tvTime);
        tvTime.setText(groupList.get("tvTime"));
        return vi;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HashMap<String, String> childList = (HashMap<String, String>) getChild(groupPosition, childPosition);

        View vi;
        // Every child map needs a numeric "type" entry, because parseInt throws
        // NumberFormatException on a missing key or on non-numeric text.
        int type = Integer.parseInt(childList.get("type"));
        // Type-1 maps must contain all six t_ keys, because a missing key gives null and calling
        // equals on it throws.
        if (type == 1) {
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expandablelistview_child, parent, false);
            TextView tvHealth = vi.findViewById(R.id.tvHealth);

            tvHealth.setText(childList.get("tvHealth"));
            TextView tvTime = vi.findViewById(R.id.tvTime);
            tvTime.setText(childList.get("tvTime"));
            TextView tvHeart = vi.findViewById(R.id.tvHeart);
            tvHeart.setText(childList.get("tvHeart"));
            // Highlight the record when any abnormality count is non-zero
            if (!childList.get("t_beatStop").equals("0")
                    || !childList.get("t_fastBeat").equals("0")
                    || !childList.get("t_pvc").equals("0")
                    || !childList.get("t_slowBeat").equals("0")
                    || !childList.get("t_vesc").equals("0")
                    || !childList.get("t_arrhythmia").equals("0")) {
                // Example: t_pvc "2" with the other five at "0" turns tvHealth red. Because the
                // values are compared as strings, a value such as "00" also counts as non-zero.
                tvHealth.setTextColor(Color.RED);
            }
        } else if (type == 2) {
            // Type 2 uses a different layout and reads the tvCount, starttime and endtime keys
            // instead of the health keys.
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expandablelistview_child_xt, parent, false);
            TextView tvTimes = vi.findViewById(R.id.tvCount);
            tvTimes.setText(childList.get("tvCount"));
            TextView tvStartTime = vi.findViewById(R.id.tvStartTime);
            tvStartTime.setText(childList.get("starttime"));
            TextView tvEndTime = vi.findViewById(R.id.tvEndTime);
            tvEndTime.setText(childList.get("endtime"));
        } else {
            // Any type other than 1 or 2, such as 0 or 3, shows the same fields as type 1 but
            // never changes the text color, so these maps do not need the t_ keys.
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expandablelistview_child, parent, false);
            TextView tvHealth = vi.findViewById(R.id.tvHealth);
            tvHealth.setText(childList.get("tvHealth"));
            TextView tvTime = vi.findViewById(R.id.tvTime);
            tvTime.setText(childList.get("tvTime"));
            TextView tvHeart = vi.findViewById(R.id.tvHeart);
            tvHeart.setText(childList.get("tvHeart"));
        }

        return vi;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes every child row selectable, so child clicks are delivered.
        return true;
    }
}
