/*
 * Extends SimpleAdapter so that the tvName text in each row is styled by the row map's "bSelect"
 * flag. Selected rows are fully opaque at 16dip with an arrow drawable. Other rows are half
 * transparent at 14dip and pass drawable 0 to ViewUtil.setDrawable.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAdaptarMain extends SimpleAdapter {
    private Context context;
    private List<? extends Map<String, ?>> data;
    public SimpleAdaptarMain(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data=data;
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=super.getView(position, convertView, parent);
        // Each row's map must be a HashMap holding a Boolean under "bSelect"; a missing key fails
        // when the value is unboxed.
        boolean bSelect=(boolean)((HashMap)data.get(position)).get("bSelect");
        // Both branches set opacity, size and drawable, so a reused view never keeps the other
        // state's styling.
        if(bSelect){
            ((TextView)view.findViewById(R.id.tvName)).setAlpha(1f);
            ((TextView)view.findViewById(R.id.tvName)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            ViewUtil.setDrawable(context,(TextView)view.findViewById(R.id.tvName),R.mipmap.arrow_white_up,3);
        }else{
            ((TextView)view.findViewById(R.id.tvName)).setAlpha(0.5f);
            ((TextView)view.findViewById(R.id.tvName)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            ViewUtil.setDrawable(context,(TextView)view.findViewById(R.id.tvName),0,3);
        }

        return view;
    }
}
