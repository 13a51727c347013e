/*
 * Binds a FragmentMain to the views under a root view and later detaches it, using the ButterKnife
 * Unbinder contract. The constructor looks up each required view by resource id, casts it to the
 * field's type and stores it on the target. For interactive views it also installs a click, touch
 * or item-click listener that forwards to a method on the target, then reads three colours from
 * the root's context. Each view that received a listener is also kept in a private field so unbind
 * can remove exactly that listener. unbind is meant to run once after construction; it nulls the
 * target's view fields, detaches the listeners and drops its own references, and a second call
 * throws.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.widget.HeartPolylineView;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;

import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Lives from construction until unbind. The non-null target field is the only state that tells a
 * live binding from a cleared one.
 */
public class FragmentMain_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first thing in unbind; a null value is what makes a repeated
   * unbind throw IllegalStateException.
   */
  private FragmentMain target;

  /**
   * This field and each View field below holds one view that got a listener, and only those; views
   * bound purely to target fields are not kept here. Each is assigned once in the constructor and
   * used in unbind to clear the listener of the matching kind.
   */
  private View view7f0901d7;

  private View view7f09006f;

  private View view7f090208;

  private View view7f090212;

  private View view7f090206;

  private View view7f0901f0;

  private View view7f09039d;

  private View view7f09039b;

  private View view7f09039e;

  private View view7f09039c;

  private View view7f0903a0;

  private View view7f0901ea;

  private View view7f09035f;

  private View view7f0901eb;

  private View view7f09020c;

  private View view7f0901ab;

  private View view7f0903fc;

  private View view7f09019f;

  private View view7f09019a;

  private View view7f0902f1;

  private View view7f090155;

  private View view7f0901a8;

  /**
   * source is the root that every id is searched under. A missing id, or a view whose class does
   * not match the requested type, makes the lookup fail with an exception whose message includes
   * the quoted description string, so the layout must contain every id used below.
   */
  public FragmentMain_ViewBinding(final FragmentMain target, View source) {
    this.target = target;

    // Reused scratch variable for the views that need both a target field and a listener: it holds
    // the uncast view long enough to cast it, store it here and attach the listener.
    View view;
    // findRequiredViewAsType does the lookup and the cast in one call; it is used for the views
    // that only need a field on the target and no listener.
    target.tvCalor = Utils.findRequiredViewAsType(source, R.id.tvCalor, "field 'tvCalor'", TextView.class);
    target.pbCalor = Utils.findRequiredViewAsType(source, R.id.pbCalor, "field 'pbCalor'", ProgressBar.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.pbDistance = Utils.findRequiredViewAsType(source, R.id.pbDistance, "field 'pbDistance'", ProgressBar.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.pbTime = Utils.findRequiredViewAsType(source, R.id.pbTime, "field 'pbTime'", ProgressBar.class);
    target.tvUnitDistance = Utils.findRequiredViewAsType(source, R.id.tvUnitDistance, "field 'tvUnitDistance'", TextView.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.llDetail, "field 'llDetail'", LinearLayout.class);
    target.tvHeartMin = Utils.findRequiredViewAsType(source, R.id.tvHeartMin, "field 'tvHeartMin'", TextView.class);
    target.tvHeartAvg = Utils.findRequiredViewAsType(source, R.id.tvHeartAvg, "field 'tvHeartAvg'", TextView.class);
    target.tvHeartMax = Utils.findRequiredViewAsType(source, R.id.tvHeartMax, "field 'tvHeartMax'", TextView.class);
    target.ccvSleep = Utils.findRequiredViewAsType(source, R.id.ccvSleep, "field 'ccvSleep'", ColumnChartView.class);
    target.ivAnimate = Utils.findRequiredViewAsType(source, R.id.ivAnimate, "field 'ivAnimate'", ImageView.class);
    target.ctvCountDeep = Utils.findRequiredViewAsType(source, R.id.ctvCountDeep, "field 'ctvCountDeep'", TextView.class);
    target.ctvCountLight = Utils.findRequiredViewAsType(source, R.id.ctvCountLight, "field 'ctvCountLight'", TextView.class);
    target.ctvCountWake = Utils.findRequiredViewAsType(source, R.id.ctvCountWake, "field 'ctvCountWake'", TextView.class);
    target.tvBlood = Utils.findRequiredViewAsType(source, R.id.tvBlood, "field 'tvBlood'", TextView.class);
    target.tvBloodOxygen = Utils.findRequiredViewAsType(source, R.id.tvBloodOxygen, "field 'tvBloodOxygen'", TextView.class);
    target.tvBloodFatigue = Utils.findRequiredViewAsType(source, R.id.tvBloodFatigue, "field 'tvBloodFatigue'", TextView.class);
    // Listener-bearing views follow a fixed pattern: find the uncast view, cast it into the target
    // field, remember it in a private field, then attach the listener. The description names both
    // field and method, so a lookup failure points at both.
    view = Utils.findRequiredView(source, R.id.llBlood, "field 'llBlood' and method 'onLlBloodClicked'");
    target.llBlood = Utils.castView(view, R.id.llBlood, "field 'llBlood'", LinearLayout.class);
    view7f0901d7 = view;
    // The anonymous listener captures the final constructor parameter target, not this.target. It
    // would keep calling the fragment even after unbind nulls the field, which is why unbind must
    // detach it from the view. DebouncingOnClickListener drops rapid repeat clicks before reaching
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, so onLlBloodClicked cannot tell which view fired; it
        // is wired to llBlood alone.
        target.onLlBloodClicked();
      }
    });
    target.llTvBlood = Utils.findRequiredViewAsType(source, R.id.llTvBlood, "field 'llTvBlood'", LinearLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    // The button bTest is routed to onPvClicked, whose name does not match the field; renaming
    // either one means changing this wiring as well.
    view = Utils.findRequiredView(source, R.id.bTest, "field 'bTest' and method 'onPvClicked'");
    target.bTest = Utils.castView(view, R.id.bTest, "field 'bTest'", Button.class);
    view7f09006f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPvClicked();
      }
    });
    target.tvCalorUnit = Utils.findRequiredViewAsType(source, R.id.tvCalorUnit, "field 'tvCalorUnit'", TextView.class);
    target.ivColor1 = Utils.findRequiredViewAsType(source, R.id.ivColor1, "field 'ivColor1'", ImageView.class);
    target.tvName1 = Utils.findRequiredViewAsType(source, R.id.tvName1, "field 'tvName1'", TextView.class);
    target.tvCount1 = Utils.findRequiredViewAsType(source, R.id.tvCount1, "field 'tvCount1'", TextView.class);
    target.llCalor1 = Utils.findRequiredViewAsType(source, R.id.llCalor1, "field 'llCalor1'", LinearLayout.class);
    target.ivColor2 = Utils.findRequiredViewAsType(source, R.id.ivColor2, "field 'ivColor2'", ImageView.class);
    target.tvName2 = Utils.findRequiredViewAsType(source, R.id.tvName2, "field 'tvName2'", TextView.class);
    target.tvCount2 = Utils.findRequiredViewAsType(source, R.id.tvCount2, "field 'tvCount2'", TextView.class);
    target.llCalor2 = Utils.findRequiredViewAsType(source, R.id.llCalor2, "field 'llCalor2'", LinearLayout.class);
    target.ivColor3 = Utils.findRequiredViewAsType(source, R.id.ivColor3, "field 'ivColor3'", ImageView.class);
    target.tvName3 = Utils.findRequiredViewAsType(source, R.id.tvName3, "field 'tvName3'", TextView.class);
    target.tvCount3 = Utils.findRequiredViewAsType(source, R.id.tvCount3, "field 'tvCount3'", TextView.class);
    target.llCalor3 = Utils.findRequiredViewAsType(source, R.id.llCalor3, "field 'llCalor3'", LinearLayout.class);
    target.ivColor4 = Utils.findRequiredViewAsType(source, R.id.ivColor4, "field 'ivColor4'", ImageView.class);
    target.tvName4 = Utils.findRequiredViewAsType(source, R.id.tvName4, "field 'tvName4'", TextView.class);
    target.tvCount4 = Utils.findRequiredViewAsType(source, R.id.tvCount4, "field 'tvCount4'", TextView.class);
    target.llCalor4 = Utils.findRequiredViewAsType(source, R.id.llCalor4, "field 'llCalor4'", LinearLayout.class);
    target.ccvSport = Utils.findRequiredViewAsType(source, R.id.ccvSport, "field 'ccvSport'", ColumnChartView.class);
    target.tvEmptySport = Utils.findRequiredViewAsType(source, R.id.tvEmptySport, "field 'tvEmptySport'", TextView.class);
    // llSport, llWalk, llSleep and llHeart below each get their own listener and their own
    // no-argument handler on the target.
    view = Utils.findRequiredView(source, R.id.llSport, "field 'llSport' and method 'onLlSportClicked'");
    target.llSport = Utils.castView(view, R.id.llSport, "field 'llSport'", LinearLayout.class);
    view7f090208 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlSportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llWalk, "field 'llWalk' and method 'onLlWalkClicked'");
    target.llWalk = Utils.castView(view, R.id.llWalk, "field 'llWalk'", LinearLayout.class);
    view7f090212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlWalkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSleep, "field 'llSleep' and method 'onLlSleepClicked'");
    target.llSleep = Utils.castView(view, R.id.llSleep, "field 'llSleep'", LinearLayout.class);
    view7f090206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlSleepClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llHeart, "field 'llHeart' and method 'onLlHeartClicked'");
    target.llHeart = Utils.castView(view, R.id.llHeart, "field 'llHeart'", LinearLayout.class);
    view7f0901f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlHeartClicked();
      }
    });
    // The five health tabs share one handler, OnClicktvHealth, and pass the clicked view p0, so
    // the handler must distinguish them by the view it receives. Each tab still gets its own
    // listener instance and its own private field so each can be detached separately.
    view = Utils.findRequiredView(source, R.id.tvHealthHeart, "field 'tvHealthHeart' and method 'OnClicktvHealth'");
    target.tvHealthHeart = Utils.castView(view, R.id.tvHealthHeart, "field 'tvHealthHeart'", CheckedTextView.class);
    view7f09039d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvHealth(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHealthBlood, "field 'tvHealthBlood' and method 'OnClicktvHealth'");
    target.tvHealthBlood = Utils.castView(view, R.id.tvHealthBlood, "field 'tvHealthBlood'", CheckedTextView.class);
    view7f09039b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvHealth(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHealthOxygen, "field 'tvHealthOxygen' and method 'OnClicktvHealth'");
    target.tvHealthOxygen = Utils.castView(view, R.id.tvHealthOxygen, "field 'tvHealthOxygen'", CheckedTextView.class);
    view7f09039e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvHealth(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHealthEcg, "field 'tvHealthEcg' and method 'OnClicktvHealth'");
    target.tvHealthEcg = Utils.castView(view, R.id.tvHealthEcg, "field 'tvHealthEcg'", CheckedTextView.class);
    view7f09039c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvHealth(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHealthTemperature, "field 'tvHealthTemperature' and method 'OnClicktvHealth'");
    target.tvHealthTemperature = Utils.castView(view, R.id.tvHealthTemperature, "field 'tvHealthTemperature'", CheckedTextView.class);
    view7f0903a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvHealth(p0);
      }
    });
    // llHealth and llHealthSelect are containers bound without listeners.
    target.llHealth = Utils.findRequiredViewAsType(source, R.id.llHealth, "field 'llHealth'", LinearLayout.class);
    target.llHealthSelect = Utils.findRequiredViewAsType(source, R.id.llHealthSelect, "field 'llHealthSelect'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llEcg, "field 'llEcg' and method 'onLlEcgClicked'");
    target.llEcg = Utils.castView(view, R.id.llEcg, "field 'llEcg'", LinearLayout.class);
    view7f0901ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlEcgClicked();
      }
    });
    // tvBPAdjust is a plain TextView that acts as a button through onBPAdjustClicked.
    view = Utils.findRequiredView(source, R.id.tvBPAdjust, "field 'tvBPAdjust' and method 'onBPAdjustClicked'");
    target.tvBPAdjust = Utils.castView(view, R.id.tvBPAdjust, "field 'tvBPAdjust'", TextView.class);
    view7f09035f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBPAdjustClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llEcgXt, "field 'llEcgXt' and method 'onLlEcgXtClicked'");
    target.llEcgXt = Utils.castView(view, R.id.llEcgXt, "field 'llEcgXt'", LinearLayout.class);
    view7f0901eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlEcgXtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llTemperature, "field 'llTemperature' and method 'onLlTemperatureClicked'");
    target.llTemperature = Utils.castView(view, R.id.llTemperature, "field 'llTemperature'", LinearLayout.class);
    view7f09020c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLlTemperatureClicked();
      }
    });
    // The temperature readings, their unit labels and the polyline chart are display-only views,
    // bound without listeners.
    target.tvTemperatureMin = Utils.findRequiredViewAsType(source, R.id.tvTemperatureMin, "field 'tvTemperatureMin'", TextView.class);
    target.tvTemperatureMax = Utils.findRequiredViewAsType(source, R.id.tvTemperatureMax, "field 'tvTemperatureMax'", TextView.class);
    target.tvTemperatureMinUnit = Utils.findRequiredViewAsType(source, R.id.tvTemperatureMinUnit, "field 'tvTemperatureMinUnit'", TextView.class);
    target.tvTemperatureMaxUnit = Utils.findRequiredViewAsType(source, R.id.tvTemperatureMaxUnit, "field 'tvTemperatureMaxUnit'", TextView.class);
    target.heartPolylineView = Utils.findRequiredViewAsType(source, R.id.heartPolylineView, "field 'heartPolylineView'", HeartPolylineView.class);
    target.llTemperatureText = Utils.findRequiredViewAsType(source, R.id.llTemperatureText, "field 'llTemperatureText'", LinearLayout.class);
    target.llTemperatureChart = Utils.findRequiredViewAsType(source, R.id.llTemperatureChart, "field 'llTemperatureChart'", LinearLayout.class);
    target.llBattery = Utils.findRequiredViewAsType(source, R.id.llBattery, "field 'llBattery'", LinearLayout.class);
    // vBattery is fetched with findRequiredView and no cast, so it is stored as a plain View.
    target.vBattery = Utils.findRequiredView(source, R.id.vBattery, "field 'vBattery'");
    // ivState and tvToday below use the same debounced click wiring as the cards above, each with
    // its own no-argument handler.
    view = Utils.findRequiredView(source, R.id.ivState, "field 'ivState' and method 'OnClickivState'");
    target.ivState = Utils.castView(view, R.id.ivState, "field 'ivState'", ImageView.class);
    view7f0901ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickivState();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvToday, "field 'tvToday' and method 'OnClicktvToday'");
    target.tvToday = Utils.castView(view, R.id.tvToday, "field 'tvToday'", TextView.class);
    view7f0903fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClicktvToday();
      }
    });
    // ivPre and ivNext take touch listeners, not debounced click listeners, and both call
    // onTouchivNext with the view and the MotionEvent. The handler must therefore check p0 to tell
    // previous from next. Its boolean return follows Android's rule: true consumes the event, so
    // the view's own press and click handling never sees it; false lets it continue.
    view = Utils.findRequiredView(source, R.id.ivPre, "field 'ivPre' and method 'onTouchivNext'");
    target.ivPre = Utils.castView(view, R.id.ivPre, "field 'ivPre'", ImageView.class);
    view7f09019f = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchivNext(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivNext, "field 'ivNext' and method 'onTouchivNext'");
    target.ivNext = Utils.castView(view, R.id.ivNext, "field 'ivNext'", ImageView.class);
    view7f09019a = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchivNext(p0, p1);
      }
    });
    // The resource id sport_tasks_view backs the field vSport, so the id and the field name
    // differ; the view is cast to the custom ProgressView.
    view = Utils.findRequiredView(source, R.id.sport_tasks_view, "field 'vSport' and method 'onViewClick'");
    target.vSport = Utils.castView(view, R.id.sport_tasks_view, "field 'vSport'", ProgressView.class);
    view7f0902f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
    // The grid is cast to AdapterView because item clicks are registered through
    // setOnItemClickListener. Android's AdapterView rejects setOnClickListener with an exception.
    // The handler receives the parent, the tapped item view, its position and its row id, and
    // these taps are not debounced.
    view = Utils.findRequiredView(source, R.id.gvMain, "field 'gvMain' and method 'OnItemClickGvMain'");
    target.gvMain = Utils.castView(view, R.id.gvMain, "field 'gvMain'", GridView.class);
    view7f090155 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnItemClickGvMain(p0, p1, p2, p3);
      }
    });
    // llBackground is bound without a listener.
    target.llBackground = Utils.findRequiredViewAsType(source, R.id.llBackground, "field 'llBackground'", LinearLayout.class);
    // ivShare gets no target field, only a click listener; the private field is the sole reference
    // that lets unbind detach it.
    view = Utils.findRequiredView(source, R.id.ivShare, "method 'onIvShareClick'");
    view7f0901a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvShareClick();
      }
    });

    // The colours are resolved once here, through the root view's context, into plain ARGB ints.
    // They do not follow later theme changes, and as primitives they are left untouched by unbind.
    Context context = source.getContext();
    target.colorDeep = ContextCompat.getColor(context, R.color.blue_deep);
    target.colorLight = ContextCompat.getColor(context, R.color.blue_light);
    target.colorWake = ContextCompat.getColor(context, R.color.yellow);
  }

  /**
   * Clears the binding; the target's view fields and the listeners are removed in two separate
   * passes.
   */
  @Override
  public void unbind() {
    FragmentMain target = this.target;
    // A second unbind finds the field already null and fails here instead of touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder's own field is cleared before the target's fields, so the guard above trips on
    // any later call.
    this.target = null;

    // Nulls each view field the constructor assigned on the target, in the same order, so the
    // fragment no longer holds the views after unbind. Any use of these fields after this point
    // sees null.
    target.tvCalor = null;
    target.pbCalor = null;
    target.tvDistance = null;
    target.pbDistance = null;
    target.tvTime = null;
    target.pbTime = null;
    target.tvUnitDistance = null;
    target.llDetail = null;
    target.tvHeartMin = null;
    target.tvHeartAvg = null;
    target.tvHeartMax = null;
    target.ccvSleep = null;
    target.ivAnimate = null;
    target.ctvCountDeep = null;
    target.ctvCountLight = null;
    target.ctvCountWake = null;
    target.tvBlood = null;
    target.tvBloodOxygen = null;
    target.tvBloodFatigue = null;
    target.llBlood = null;
    target.llTvBlood = null;
    target.tvEmpty = null;
    target.bTest = null;
    target.tvCalorUnit = null;
    target.ivColor1 = null;
    target.tvName1 = null;
    target.tvCount1 = null;
    target.llCalor1 = null;
    target.ivColor2 = null;
    target.tvName2 = null;
    target.tvCount2 = null;
    target.llCalor2 = null;
    target.ivColor3 = null;
    target.tvName3 = null;
    target.tvCount3 = null;
    target.llCalor3 = null;
    target.ivColor4 = null;
    target.tvName4 = null;
    target.tvCount4 = null;
    target.llCalor4 = null;
    target.ccvSport = null;
    target.tvEmptySport = null;
    target.llSport = null;
    target.llWalk = null;
    target.llSleep = null;
    target.llHeart = null;
    target.tvHealthHeart = null;
    target.tvHealthBlood = null;
    target.tvHealthOxygen = null;
    target.tvHealthEcg = null;
    target.tvHealthTemperature = null;
    target.llHealth = null;
    target.llHealthSelect = null;
    target.llEcg = null;
    target.tvBPAdjust = null;
    target.llEcgXt = null;
    target.llTemperature = null;
    target.tvTemperatureMin = null;
    target.tvTemperatureMax = null;
    target.tvTemperatureMinUnit = null;
    target.tvTemperatureMaxUnit = null;
    target.heartPolylineView = null;
    target.llTemperatureText = null;
    target.llTemperatureChart = null;
    target.llBattery = null;
    target.vBattery = null;
    target.ivState = null;
    target.tvToday = null;
    target.ivPre = null;
    target.ivNext = null;
    target.vSport = null;
    target.gvMain = null;
    target.llBackground = null;

    // Each stored view loses its listener, which releases the captured target, and then the stored
    // reference is dropped. The clearing call must match the kind of listener that was set.
    view7f0901d7.setOnClickListener(null);
    view7f0901d7 = null;
    view7f09006f.setOnClickListener(null);
    view7f09006f = null;
    view7f090208.setOnClickListener(null);
    view7f090208 = null;
    view7f090212.setOnClickListener(null);
    view7f090212 = null;
    view7f090206.setOnClickListener(null);
    view7f090206 = null;
    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
    view7f09039d.setOnClickListener(null);
    view7f09039d = null;
    view7f09039b.setOnClickListener(null);
    view7f09039b = null;
    view7f09039e.setOnClickListener(null);
    view7f09039e = null;
    view7f09039c.setOnClickListener(null);
    view7f09039c = null;
    view7f0903a0.setOnClickListener(null);
    view7f0903a0 = null;
    view7f0901ea.setOnClickListener(null);
    view7f0901ea = null;
    view7f09035f.setOnClickListener(null);
    view7f09035f = null;
    view7f0901eb.setOnClickListener(null);
    view7f0901eb = null;
    view7f09020c.setOnClickListener(null);
    view7f09020c = null;
    view7f0901ab.setOnClickListener(null);
    view7f0901ab = null;
    view7f0903fc.setOnClickListener(null);
    view7f0903fc = null;
    // ivPre and ivNext were given touch listeners, so setOnTouchListener(null) is needed; clearing
    // a click listener here would leave the touch listener in place.
    view7f09019f.setOnTouchListener(null);
    view7f09019f = null;
    view7f09019a.setOnTouchListener(null);
    view7f09019a = null;
    // After vSport, the grid's item-click listener is cleared through the same AdapterView cast
    // used when binding, since setOnClickListener on an AdapterView throws.
    view7f0902f1.setOnClickListener(null);
    view7f0902f1 = null;
    ((AdapterView<?>) view7f090155).setOnItemClickListener(null);
    view7f090155 = null;
    // ivShare is cleared last; it has no target field, so this is its only cleanup.
    view7f0901a8.setOnClickListener(null);
    view7f0901a8 = null;
  }
}
