/*
 * Shows historical ECG records as an expandable list, with group and child rows bound entirely by
 * SimpleExpandableListAdapter from the given maps and key-to-view arrays. It keeps its own
 * reference to the child data so that getChildView can reach the map behind any child row.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 历史心电图记录
 */

public class SimpleExpandableListAdapterEcg extends SimpleExpandableListAdapter {
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    /**
     * Outer list is indexed by group position and inner list by child position, matching the
     * structure passed to the superclass.
     */
    private List<? extends List<? extends Map<String, ?>>> childData;


    public SimpleExpandableListAdapterEcg(Context context,
                                          List<? extends Map<String, ?>> groupData,
                                          int groupLayout,
                                          String[] groupFrom,
                                          int[] groupTo,
                                          List<? extends List<? extends Map<String, ?>>> childData,
                                          int childLayout,
                                          String[] childFrom,
                                          int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo,
                childData, childLayout, childFrom, childTo);
        this.context = context;
        this.childData = childData;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

        // The child's map is looked up by group and child position, and the view the superclass
        // built is returned as it is.
        Map<String, ?> map = childData.get(groupPosition).get(childPosition);

        return view;

    }

}
