/*
 * Shows run records through SimpleAdapter's key-to-view binding, then adjusts icons and sections
 * from each row map. The map keys it reads are "tvDistanceTotal", "hasheart", "bShowStep" and
 * "tvType". "hasheart" and "tvType" must parse as integers, and "bShowStep" must hold a Boolean.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动记录
 */

public class SimpleAdapterRun extends SimpleAdapter {

    private List<? extends Map<String, ?>> data;

    public SimpleAdapterRun(Context context, List<? extends Map<String, ?>> data,
                            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        HashMap<?, ?> map = (HashMap<?, ?>) data.get(position);
        String month = map.get("tvDistanceTotal").toString();
        int hasheart = Integer.parseInt(map.get("hasheart").toString());
        boolean showStep = (boolean) map.get("bShowStep");
        // The step views are hidden and the calorie image is cleared on every bind, so a recycled
        // row keeps no heart icon or step display from its previous row.
        view.findViewById(R.id.ivStep).setVisibility(View.GONE);
        view.findViewById(R.id.tvStep).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.ivCalor)).setImageDrawable(null);
        if(hasheart == 1) {
            ImageView calor = (ImageView) view.findViewById(R.id.ivCalor);
            calor.setImageResource(R.mipmap.sport_heartrate2);
            int type = Integer.parseInt(map.get("tvType").toString());
            // Steps appear only for heart rows with bShowStep true and type 0, 1 or 8. For
            // example, type 8 shows the heart and the steps, while type 2 shows only the heart.
            if(showStep && (type == 1 || type == 0 || type == 8)) {
                ((ImageView) view.findViewById(R.id.ivStep)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tvStep)).setVisibility(View.VISIBLE);
            }
        }
        // The llMonth section is shown only when the tvDistanceTotal value is a non-empty string.
        if (!month.equals("")) {
            view.findViewById(R.id.llMonth).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llMonth).setVisibility(View.GONE);
        }

        return view;
    }
}
