/*
 * Binds sport-record rows with SimpleAdapter's usual key-to-view mapping, then sets the step count
 * and its unit visible or gone for each row from the row's "mode" value. Each row map must be a
 * HashMap holding an integer under "mode".
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lanratra.ibraceletplus.aigoband.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动记录
 */

public class SimpleAdaptarSport extends SimpleAdapter {

    private List<? extends Map<String, ?>> data;
    private Context context;

    public SimpleAdaptarSport(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        HashMap<?, ?> map = (HashMap<?, ?>) data.get(position);
        // Mode is offset by 101, so mode 2 gives 103 and modes 4 to 138 give 105 to 239, all of
        // which hide the steps; mode 3 gives 104 and shows them.
        int type = (int)map.get("mode") + 101;
        // 这些运动类型不显示步数
        if(type == 103 || (type >= 105 && type <= 239)) {
            view.findViewById(R.id.tvStep).setVisibility(View.GONE);
            view.findViewById(R.id.tvUnit).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tvStep).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tvUnit).setVisibility(View.VISIBLE);
        }

        return view;
    }
}
