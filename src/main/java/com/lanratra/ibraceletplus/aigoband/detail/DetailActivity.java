/*
 * Base activity for detail screens: it shows a horizontal strip of day, week or month entries,
 * tracks the selected entry, and reports the selected period to a listener as a start and length.
 * A subclass calls setContentView with a layout holding tvDate and rvDate, and optionally glData
 * and llRange; it then calls setRange to wire the range tabs and registers an
 * OnDateChangedListener. A tap on an entry, or the strip coming to rest after a scroll, moves the
 * highlight and calls switchDate, which updates the title and the dateStart and dateEnd fields and
 * notifies the listener. A tab tap calls switchRange, which rebuilds the strip for the new range.
 * getLabel and getLabel2 build chart axis labels for the active range.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.DateRecycleAdapter;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.RecycleAlignView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;

public class DetailActivity extends BaseActivity {
    private RecycleAlignView rvDate;
    public TextView tvDate;
    /**
     * Selected strip position for each range (0 day, 1 week, 2 month), so each range remembers its
     * own selection when tabs switch.
     */
    private int[] middles ={ 3,3,3};
    public int indexRange =0;
    /**
     * The first countDisable entries stand for future periods; they are drawn faded and can't be
     * selected.
     */
    private int countDisable=3;
    private float alphaUnselect=0.6f,alphaSelect=1.0f;
    private OnDateChangedListener onDateChangedListener;
    /**
     * Strip entries, each a map with "alpha" (opacity) and "tvDate" (label text); the list index
     * is the adapter position.
     */
    public ArrayList<HashMap<String,Object>> alDate=new ArrayList<>();
    public Date dateStart= DateUtil.getDateOffset(new Date(),0), dateEnd= DateUtil.getDateOffset(new Date(),0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initData();
        initView();
    }

    private void initData() {
        // Builds 14 day entries; entry i is offset countDisable - i from today, so entry 3 is
        // offset 0 and is the one highlighted.
        addLeft(0,14);
        alDate.get(3).put("alpha",alphaSelect);
    }

    private void initView() {
        tvDate=findViewById(R.id.tvDate);
        rvDate=findViewById(R.id.rvDate);

        Date date=DateUtil.getDateOffset(new Date(),0);
        tvDate.setText(DateUtil.getDateYMD(date));

        // reverseLayout is true, so entry 0 sits at the end of the strip where the layout starts,
        // and older periods extend the other way.
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(DetailActivity.this, RecyclerView.HORIZONTAL,true);
        rvDate.setLayoutManager(linearLayoutManager);
        DateRecycleAdapter dateRecycleAdapter =new DateRecycleAdapter(DetailActivity.this);
        dateRecycleAdapter.setData(alDate);
        dateRecycleAdapter.setOnItemClickListener(new DateRecycleAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Log.i(TAG,"OnItemClick "+position);
                // Taps on the faded future entries are clamped to the first selectable one; with
                // countDisable 3, tapping position 1 selects position 3.
                if(position<countDisable) position=countDisable;
                if(middles[indexRange]==position) return;
                alDate.get(middles[indexRange]).put("alpha",alphaUnselect);
                dateRecycleAdapter.notifyItemChanged(middles[indexRange]);
                rvDate.clickPosition(position);

                middles[indexRange]=position;
                alDate.get(middles[indexRange]).put("alpha",alphaSelect);
                dateRecycleAdapter.notifyItemChanged(middles[indexRange]);

                switchDate();
            }
        });
        rvDate.size=alDate.size();
        rvDate.setAdapter(dateRecycleAdapter);
        rvDate.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Appends entries until alDate has rvDate.size items; when the sizes already
                    // match, the count is 0 and nothing is added.
                    int insertStart=alDate.size();
                    int insertCount=rvDate.size-insertStart;
                    addLeft(insertStart,insertCount);
                    dateRecycleAdapter.notifyItemRangeInserted(insertStart,insertCount);
                    // Moves the highlight from the old selection to rvDate.middle, redrawing both
                    // rows.
                    alDate.get(middles[indexRange]).put("alpha",alphaUnselect);
                    dateRecycleAdapter.notifyItemChanged(middles[indexRange]);
                    middles[indexRange]=rvDate.middle;
                    alDate.get(middles[indexRange]).put("alpha",alphaSelect);
                    dateRecycleAdapter.notifyItemChanged(middles[indexRange]);
                    if(rvDate.bScrolled)
                    switchDate();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        GridLayout glData=(GridLayout)findViewById(R.id.glData);
        if(glData!=null){
            for(int i=0;i<glData.getChildCount();i++){
                LinearLayout ll=(LinearLayout)glData.getChildAt(i);
                TextView textView=(TextView)ll.getChildAt(0);

                // setCompoundDrawables does not size drawables itself, so each left icon gets
                // explicit 24 dp square bounds first.
                Drawable drawable= textView.getCompoundDrawables()[0];
                int w= ViewUtil.dp2px(getActivity(),24);
                if(drawable!=null)
                    drawable.setBounds(0, 0, w,w);
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * background is the resource applied to the active tab. Each tap resets the previously active
     * tab's colours, switches indexRange, and rebuilds the strip through switchRange.
     */
    public void setRange(int background){
        final LinearLayout llRange=(LinearLayout) findViewById(R.id.llRange);
        for (int i=0;i<llRange.getChildCount();i++){
            final TextView textView=(TextView)llRange.getChildAt(i);
            final int index=i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView childAt=(TextView)llRange.getChildAt(indexRange);
                    childAt.setTextColor(getResources().getColor(R.color.grey_dark));
                    childAt.setBackgroundResource(R.color.silver);

                    indexRange=index;
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setBackgroundResource(background);
                    rvDate.scrollToPosition(0);
                    switchRange();
                }
            });
        }
    }

    private void addLeft(int start, int length) {
        // Each label depends on indexRange: a weekday name, a week number followed by
        // R.string.time_week, or a month name; any other range gives an empty label.
        String week="";
        Calendar calendar=Calendar.getInstance();
        for(int i=start;i<start+length;i++){
            if(indexRange==0){
                calendar.setTime(DateUtil.getDateOffset(new Date(),countDisable-i));
                week=getString(DateUtil.week[calendar.get(Calendar.DAY_OF_WEEK)-1]);
            }else if(indexRange==1){
                calendar.setTime(DateUtil.getWeekOffset(new Date(),countDisable-i));
                week=calendar.get(Calendar.WEEK_OF_YEAR)+getString(R.string.time_week);
            }else if(indexRange==2){
                calendar.setTime(DateUtil.getMonthOffset(new Date(),countDisable-i));
                week=getString(DateUtil.month[calendar.get(Calendar.MONTH)]);
            }else{
                week="";
            }
            HashMap<String,Object> hm=new HashMap<>();
            // Entries 0 to countDisable - 1 get alpha 0.2; all others get alphaUnselect.
            if(i<=countDisable-1)
                hm.put("alpha",0.2f);
            else
                hm.put("alpha",alphaUnselect);
            hm.put("tvDate",week);
            alDate.add(hm);
        }
    }

    /**
     * The offset of the selected period is countDisable - middle; for a day range with middle 5,
     * the date is offset -2 and the listener gets start -2 and length 1. The day branch leaves
     * dateEnd unchanged, while the week branch ends six days after dateStart and the month branch
     * ends one month after it.
     */
    public void switchDate(){
        int start=0,length=0;
        if(indexRange==0){
            Date date=DateUtil.getDateOffset(new Date(),countDisable-middles[indexRange]);
            dateStart=date;
            tvDate.setText(DateUtil.getDateYMD(date));
            start=countDisable-middles[indexRange];
            length=1;
        }else if(indexRange==1){
            Date dateStart = DateUtil.getWeekOffset(new Date(), countDisable-middles[indexRange]);
            this.dateStart = dateStart;
            Date dateEnd = DateUtil.getDateOffset(dateStart, 6);
            this.dateEnd = dateEnd;
            tvDate.setText(String.format("%s ~ %s", DateUtil.getDateYMD(dateStart),DateUtil.getDateYMD(dateEnd)));
            // For weeks and months, start comes from DateUtil.getOffset between the period's first
            // day and now, not from the strip offset.
            start = DateUtil.getOffset(dateStart,new Date());
            length = 7;
        }else if(indexRange==2){
            Date dateStart=DateUtil.getMonthOffset(new Date(),countDisable-middles[indexRange]);
            this.dateStart=dateStart;
            tvDate.setText(DateUtil.getDateYM(dateStart));

            Date dateEnd=DateUtil.getMonthOffset(dateStart,1);
            this.dateEnd=dateEnd;
            start = DateUtil.getOffset(dateStart,new Date());
            length = DateUtil.getOffset(dateEnd,dateStart);
        }

        onDateChangedListener.onDateChanged(start,length);
    }
    private void switchRange(){
        // switchDate runs before the strip is rebuilt and reads middles for the new range, so the
        // title and listener reflect that range's last selection.
        switchDate();
        alDate.clear();
        // Builds enough entries to reach past the selection; with middle 3 and countDisable 3,
        // that is 3 + 6 + 4 = 13 entries.
        addLeft(0, middles[indexRange] + 2 * countDisable +4);
        alDate.get(middles[indexRange]).put("alpha", alphaSelect);
        rvDate.getAdapter().notifyDataSetChanged();
        // Handler posts to the current thread's looper, so the scroll runs after this pass, once
        // the adapter change has been queued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rvDate.smoothScrollToPosition(middles[indexRange]+3);
            }
        },1);
    }
    /**
     * Adds an AxisValue at index to axisValues and returns text for that point. For days, the text
     * is the hour, and only every sixth hour and the last point are numbered, with "-" elsewhere.
     * For months, the text is the 1-based day, so index 6 gives "7 ".
     */
    public String getLabel(int indexRange,List<AxisValue> axisValues,int index,int size){
        AxisValue axisValue=new AxisValue(index);
        String text="";
        if(indexRange ==0){
            text=String.format("%02d:00 ",index);
            if(index%6 == 0||index==size-1)
                axisValue.setLabel(""+index);
            else
                axisValue.setLabel("-");
        }else if(indexRange ==1){
            text=getString(DateUtil.week[index])+" ";
            axisValue.setLabel(DateUtil.getWeekString(index));
        }else if(indexRange ==2){
            text=(index+1)+" ";
            if(index%6 == 0||index==size-1)
                axisValue.setLabel(""+(index+1));
            else
                axisValue.setLabel("-");
        }
        axisValues.add(axisValue);
        return text;
    }
    /**
     * Same as getLabel but reads the indexRange field and uses 5-minute steps for days: index 13
     * is 65 minutes, so "01:05 ". Full labels appear every 48 points (4 hours) and at the last
     * point, "-" every 24 points, and blanks elsewhere.
     */
    public String getLabel2(ArrayList<AxisValue> axisValues, int index, int size){
        AxisValue axisValue=new AxisValue(index);
        String text="";
        if(indexRange ==0){
            // one point every 5 minutes
            int gap=5;
            text=String.format("%02d:%02d ",index*gap/60,index*gap%60);
            if(index%48 == 0||index==size-1)
                axisValue.setLabel(""+text);
            else if(index%24 == 0)
                axisValue.setLabel("-");
            else
                axisValue.setLabel("");
        }else if(indexRange ==1){
            text=getString(DateUtil.week[index])+" ";
            axisValue.setLabel(DateUtil.getWeekString(index));
        }else if(indexRange ==2) {
            text = (index + 1) + " ";
            if (index % 6 == 0 || index == size - 1)
                axisValue.setLabel("" + (index + 1));
            else
                axisValue.setLabel("-");
        }
        axisValues.add(axisValue);
        return text;
    }

    public interface OnDateChangedListener {
        /**
         * Receives the start and length computed by switchDate; it must be registered before any
         * date or range change, since switchDate calls it directly.
         */
        void onDateChanged(int start, int length);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        onDateChangedListener = listener;
    }
}
