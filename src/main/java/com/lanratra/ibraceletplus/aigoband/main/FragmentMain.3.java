package com.lanratra.ibraceletplus.aigoband.main;

import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTouch;

import com.jaeger.library.StatusBarUtil;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleAdaptarMain;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Home screen with one grid tile per data type (steps, sleep, health or heart/blood, sport);
 * picking a tile swaps the status bar colour, background, detail panel and tile animation.
 */
public class FragmentMain extends BaseFragment {

    private View view;

    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    /**
     * alhmMain, alColorBar, alBack, alAnimate0 and alAnimate1 are parallel lists indexed by grid
     * position; updateType appends to all five together, so they must always stay the same length.
     */
    private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();
    private Calendar calenderToday = Calendar.getInstance();
    private int indexCurrent = -1;
    private String macid = "";
    private ArrayList<Integer> alColorBar = new ArrayList<>();
    private ArrayList<Integer> alAnimate0 = new ArrayList<>();
    private ArrayList<Integer> alAnimate1 = new ArrayList<>();
    private ArrayList<Integer> alBack = new ArrayList<>();
    /**
     * View id of the chosen health sub-tab, or 0 when there is none; 0 routes OnItemClickGvMain to
     * the per-position lists instead of the per-sub-tab maps.
     */
    private int idHealth = 0;
    /**
     * Keyed by the view id of a health sub-tab, not by grid position; read only when the health
     * tile is current and idHealth is non-zero.
     */
    private HashMap<Integer, Integer> hmBackground = new HashMap<>();
    private HashMap<Integer, Integer> hmAnimate0 = new HashMap<>();
    private HashMap<Integer, Integer> hmAnimate1 = new HashMap<>();
    private HashMap<Integer, Integer> hmBarColor = new HashMap<>();
    /**
     * Grid position of each tile, or -1 when that tile is not shown this time.
     */
    private int indexStep = -1, indexSleep = -1, indexHealth = -1, indexHeart = -1, indexBlood = -1, indexSport = -1, indexEcg = 5, indexTemperature = 6;

    @BindView(R.id.tvHealthHeart)
    CheckedTextView tvHealthHeart;

    @BindView(R.id.tvHealthBlood)
    CheckedTextView tvHealthBlood;

    @BindView(R.id.tvHealthOxygen)
    CheckedTextView tvHealthOxygen;

    @BindView(R.id.tvHealthEcg)
    CheckedTextView tvHealthEcg;

    @BindView(R.id.tvHealthTemperature)
    CheckedTextView tvHealthTemperature;

    @BindView(R.id.tvBPAdjust)
    TextView tvBPAdjust;

    @BindView(R.id.tvToday)
    TextView tvToday;

    @BindView(R.id.llHealth)
    LinearLayout llHealth;

    @BindView(R.id.llHealthSelect)
    LinearLayout llHealthSelect;

    @BindView(R.id.llSleep)
    LinearLayout llSleep;

    @BindView(R.id.llHeart)
    LinearLayout llHeart;

    @BindView(R.id.llBlood)
    LinearLayout llBlood;

    @BindView(R.id.llEcgXt)
    LinearLayout llEcgXt;

    @BindView(R.id.llEcg)
    LinearLayout llEcg;

    @BindView(R.id.llTemperature)
    LinearLayout llTemperature;

    @BindView(R.id.llWalk)
    LinearLayout llWalk;

    @BindView(R.id.llSport)
    LinearLayout llSport;

    @BindView(R.id.gvMain)
    GridView gvMain;

    @BindView(R.id.llBackground)
    LinearLayout llBackground;

    @BindView(R.id.ivAnimate)
    ImageView ivAnimate;

    private SimpleAdaptarMain saType;

    @OnClick({R.id.tvHealthHeart, R.id.tvHealthBlood, R.id.tvHealthOxygen, R.id.tvHealthEcg, R.id.tvHealthTemperature})
    void OnClicktvHealth(View tvHealth) {
        int idControl = tvHealth.getId();
        tvHealthHeart.setTextColor(idControl == R.id.tvHealthHeart ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthBlood.setTextColor(idControl == R.id.tvHealthBlood ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthOxygen.setTextColor(idControl == R.id.tvHealthOxygen ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthEcg.setTextColor(idControl == R.id.tvHealthEcg ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthTemperature.setTextColor(idControl == R.id.tvHealthTemperature ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthHeart.setBackgroundColor(idControl == R.id.tvHealthHeart ? getResources().getColor(R.color.red) : getResources().getColor(R.color.grey_light));
        tvHealthBlood.setBackgroundColor(idControl == R.id.tvHealthBlood ? getResources().getColor(R.color.purple_light) : getResources().getColor(R.color.grey_light));
        tvHealthOxygen.setBackgroundColor(idControl == R.id.tvHealthOxygen ? getResources().getColor(R.color.purple_light) : getResources().getColor(R.color.grey_light));
        tvHealthEcg.setBackgroundColor(idControl == R.id.tvHealthEcg ? getResources().getColor(R.color.green) : getResources().getColor(R.color.grey_light));
        tvHealthTemperature.setBackgroundColor(idControl == R.id.tvHealthTemperature ? getResources().getColor(R.color.temperature_bg) : getResources().getColor(R.color.grey_light));
        // Kept so the next updateType restores the same sub-tab.
        idHealth = idControl;
        // Re-runs selection for the current tile so the new sub-tab takes effect; the early-return
        // there lets a repeat position through only for the health tile.
        OnItemClickGvMain(null, tvHealth, indexCurrent, indexCurrent);
    }

    /**
     * Rebuilds the tile lists from the device feature flags; every index is reset first because
     * the set and order of tiles can change between calls.
     */
    private void updateType() {
        Boolean bHealth, bHealthEcg, bHealthTemperature;
        alhmMain.clear();
        alColorBar.clear();
        alBack.clear();
        alAnimate0.clear();
        alAnimate1.clear();
        indexStep = -1;
        indexSleep = -1;
        indexHealth = -1;
        indexHeart = -1;
        indexBlood = -1;
        indexSport = -1;
        indexEcg = 5;
        indexTemperature = 6;

        // Steps is always position 0 and sleep position 1; later tiles take the next free
        // position.
        indexStep = alhmMain.size();
        HashMap<String, Object> hmStep = new HashMap<>();
        hmStep.put("tvName", getString(R.string.walk_name));
        hmStep.put("bSelect", false);
        alhmMain.add(hmStep);
        alColorBar.add(R.color.orange);
        alBack.add(R.mipmap.main_bg_step);
        alAnimate0.add(R.mipmap.main_walk);
        alAnimate1.add(R.mipmap.main_walk_1);

        indexSleep = alhmMain.size();
        HashMap<String, Object> hmSleep = new HashMap<>();
        hmSleep.put("tvName", getString(R.string.sleep_name));
        hmSleep.put("bSelect", false);
        alhmMain.add(hmSleep);
        alColorBar.add(R.color.purple_deep);
        alBack.add(R.mipmap.main_bg_sleep);
        alAnimate0.add(R.mipmap.main_sleep);
        alAnimate1.add(R.mipmap.main_sleep_1);

        // With no macid only steps and sleep are listed, and the check below also resets the
        // selection to the first tile.
        if(!macid.equals("")){
            // Flags are stored as strings; a missing key falls back to "false", and only a
            // case-insensitive "true" parses as true.
            bHealth = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD", "false"));
            Boolean bBlood = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_ONLY", "false"));
            Boolean bOxygen = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_OXYGEN", "false"));
            Boolean bHeart = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_HEART", "false"));
            bHealthEcg = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECG", "false"));
            Boolean bSport = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_SPORT", "false"));
            Boolean bEcgXt = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECG_XT", "false"));
            Boolean bBpAdjust = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_ADJUST", "false"));
            bHealthTemperature = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TEMPERATURE", "false"));

            // ECG or temperature support merges heart, blood and the rest into one health tile
            // with sub-tabs; otherwise heart and blood get their own tiles.
            if(bHealthEcg || bHealthTemperature){
                llHealthSelect.setVisibility(View.VISIBLE);
                indexHealth = alhmMain.size();
                indexHeart = -1;
                indexBlood = -1;
                HashMap<String, Object> hmHealth = new HashMap<>();
                hmHealth.put("tvName", getString(R.string.health));
                hmHealth.put("bSelect", false);
                alhmMain.add(hmHealth);
                alColorBar.add(R.color.red);
                alBack.add(R.color.red);
                alAnimate0.add(R.mipmap.main_heart);
                alAnimate1.add(R.mipmap.main_heart_1);

                if(bHeart){
                    hmBackground.put(R.id.tvHealthHeart, R.color.red);
                    hmAnimate0.put(R.id.tvHealthHeart, R.mipmap.main_heart);
                    hmAnimate1.put(R.id.tvHealthHeart, R.mipmap.main_heart_1);
                    hmBarColor.put(R.id.tvHealthHeart, R.color.red);
                }

                // Oxygen takes precedence: when both are reported, only the oxygen sub-tab is set
                // up and blood is hidden.
                if(bHealth){
                    if(bOxygen){
                        hmBackground.put(R.id.tvHealthOxygen, R.color.purple_light);
                        hmAnimate0.put(R.id.tvHealthOxygen, R.mipmap.main_oxygen);
                        hmAnimate1.put(R.id.tvHealthOxygen, R.mipmap.main_oxygen_1);
                        hmBarColor.put(R.id.tvHealthOxygen, R.color.purple_light);
                    } else {
                        hmBackground.put(R.id.tvHealthBlood, R.color.purple_light);
                        hmAnimate0.put(R.id.tvHealthBlood, R.mipmap.main_blood);
                        hmAnimate1.put(R.id.tvHealthBlood, R.mipmap.main_blood_1);
                        hmBarColor.put(R.id.tvHealthBlood, R.color.purple_light);
                    }
                }

                if(bHealthEcg){
                    hmBackground.put(R.id.tvHealthEcg, R.color.green);
                    hmAnimate0.put(R.id.tvHealthEcg, R.mipmap.main_ecg);
                    hmAnimate1.put(R.id.tvHealthEcg, R.mipmap.main_ecg_1);
                    hmBarColor.put(R.id.tvHealthEcg, R.color.green);
                }

                if(bHealthTemperature){
                    hmBackground.put(R.id.tvHealthTemperature, R.color.temperature_bg);
                    hmAnimate0.put(R.id.tvHealthTemperature, R.mipmap.main_temperature);
                    hmAnimate1.put(R.id.tvHealthTemperature, R.mipmap.main_temperature_2);
                    hmBarColor.put(R.id.tvHealthTemperature, R.color.temperature_bg);
                }

                tvHealthHeart.setVisibility(bHeart ? View.VISIBLE : View.GONE);
                if(bHealth){
                    if(bOxygen){
                        tvHealthOxygen.setVisibility(View.VISIBLE);
                        tvHealthBlood.setVisibility(View.GONE);
                    } else {
                        tvHealthBlood.setVisibility(View.VISIBLE);
                        tvHealthOxygen.setVisibility(View.GONE);
                    }
                } else {
                    tvHealthOxygen.setVisibility(View.GONE);
                    tvHealthBlood.setVisibility(View.GONE);
                }
                tvHealthEcg.setVisibility(bHealthEcg ? View.VISIBLE : View.GONE);
                tvHealthTemperature.setVisibility(bHealthTemperature ? View.VISIBLE : View.GONE);
                // Heart is the default sub-tab when none was chosen before.
                if(idHealth == 0){
                    idHealth = R.id.tvHealthHeart;
                }
                // Depends on view holding the inflated layout so the sub-tab can be found by id.
                OnClicktvHealth(view.findViewById(idHealth));
            } else {
                llHealthSelect.setVisibility(View.GONE);
                // No sub-tabs in this layout, so the per-position path must be used.
                idHealth = 0;
                if(bHeart){
                    indexHeart = alhmMain.size();
                    HashMap<String, Object> hmHeart = new HashMap<>();
                    hmHeart.put("tvName", getString(R.string.heartrate));
                    hmHeart.put("bSelect", false);
                    alhmMain.add(hmHeart);
                    alColorBar.add(R.color.red);
                    alBack.add(R.mipmap.main_bg_heart);
                    alAnimate0.add(R.mipmap.main_heart);
                    alAnimate1.add(R.mipmap.main_heart_1);
                }

                if(bHealth){
                    if(bOxygen){
                        indexBlood = alhmMain.size();
                        HashMap<String, Object> hmBlood = new HashMap<>();
                        hmBlood.put("tvName", getString(R.string.blood_oxygen));
                        hmBlood.put("bSelect", false);
                        alhmMain.add(hmBlood);
                        alColorBar.add(R.color.purple_light);
                        alBack.add(R.mipmap.main_bg_blood);
                        alAnimate0.add(R.mipmap.main_oxygen);
                        alAnimate1.add(R.mipmap.main_oxygen_1);
                    } else {
                        indexBlood = alhmMain.size();
                        HashMap<String, Object> hmBlood = new HashMap<>();
                        hmBlood.put("tvName", getString(R.string.blood_pressure));
                        hmBlood.put("bSelect", false);
                        alhmMain.add(hmBlood);
                        alColorBar.add(R.color.purple_light);
                        alBack.add(R.mipmap.main_bg_blood);
                        alAnimate0.add(R.mipmap.main_blood);
                        alAnimate1.add(R.mipmap.main_blood_1);
                    }
                }
            }

            if(bSport){
                indexSport = alhmMain.size();
                HashMap<String, Object> hmSport = new HashMap<>();
                hmSport.put("tvName", getString(R.string.dup_main_sport));
                hmSport.put("bSelect", false);
                alhmMain.add(hmSport);
                alColorBar.add(R.color.blue_middle);
                alBack.add(R.mipmap.main_bg_sport);
                alAnimate0.add(R.mipmap.main_sport);
                alAnimate1.add(R.mipmap.main_sport_1);
            }
        }

        // An old selection past the end of the rebuilt list, or no device, falls back to -1; tile
        // 0 is then marked selected while indexCurrent stays -1.
        if(indexCurrent >= alhmMain.size() || alhmMain.size() == 0 || macid.equals("") || indexCurrent >= alColorBar.size()){
            indexCurrent = -1;
        }
        if(indexCurrent == -1){
            alhmMain.get(0).put("bSelect", true);
        } else {
            alhmMain.get(indexCurrent).put("bSelect", true);
        }
        // One column per tile keeps all tiles in a single row.
        gvMain.setNumColumns(alhmMain.size());
    }

    @OnTouch({R.id.ivPre, R.id.ivNext})
    boolean onTouchivNext(View control, MotionEvent event) {
        // Dim while pressed as touch feedback; the date moves only on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            control.setAlpha((float) 0.5);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            control.setAlpha((float) 1.0);
            if(control.getId() == R.id.ivPre){
                // Calendar.add carries across month and year ends, e.g. one day before 1 January
                // gives 31 December of the prior year.
                calenderToday.add(Calendar.DAY_OF_YEAR, - 1);
            } else if(control.getId() == R.id.ivNext){
                calenderToday.add(Calendar.DAY_OF_YEAR, 1);
            }
            tvToday.setText(DateUtil.getDateYMD(calenderToday.getTime()));
            initSleepTask();
        }
        // Consuming every event means no separate click callbacks fire for these arrows.
        return true;
    }

    @OnItemClick(R.id.gvMain)
    void OnItemClickGvMain(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the tile already shown does nothing, except the health tile, which must
        // re-render when its sub-tab changes.
        if(indexCurrent == position && indexCurrent != indexHealth) return;
        resetSensorTestMode();
        indexCurrent = position;
        try {
            // For the health tile the sub-tab id, not the position, chooses the colour, background
            // and animation.
            if (indexCurrent == indexHealth && idHealth != 0) {
                StatusBarUtil.setColor(getActivity(), getActivity().getResources().getColor(hmBarColor.get(idHealth)), 0);
            } else {
                // Clamps a position beyond the list back to the first tile before it is used to
                // index the lists.
                if(indexCurrent >= alColorBar.size()) indexCurrent = 0;
                StatusBarUtil.setColor(getActivity(), getActivity().getResources().getColor(alColorBar.get(indexCurrent)), 0);
            }

            // Exactly one tile ends up with bSelect true.
            for (int i = 0; i < alhmMain.size(); i++) {
                alhmMain.get(i).put("bSelect", i == indexCurrent);
            }
            saType.notifyDataSetChanged();

            if (indexCurrent == indexHealth && idHealth != 0) {
                llBackground.setBackgroundResource(hmBackground.get(idHealth));
            } else {
                llBackground.setBackgroundResource(alBack.get(indexCurrent));
            }

            llSport.setVisibility(indexCurrent == indexSport ? View.VISIBLE : View.GONE);
            if (indexCurrent == indexHealth && idHealth != 0) {
                llHeart.setVisibility(idHealth == R.id.tvHealthHeart ? View.VISIBLE : View.GONE);
                llBlood.setVisibility(idHealth == R.id.tvHealthBlood || idHealth == R.id.tvHealthOxygen ? View.VISIBLE : View.GONE);
                llEcg.setVisibility(idHealth == R.id.tvHealthEcg ? View.VISIBLE : View.GONE);
                llTemperature.setVisibility(idHealth == R.id.tvHealthTemperature ? View.VISIBLE : View.GONE);
                // The adjust link is underlined and shown only on the blood-pressure sub-tab;
                // INVISIBLE without the feature keeps its layout space, whereas GONE on other
                // sub-tabs does not.
                if(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_ADJUST", "false"))){
                    tvBPAdjust.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvBPAdjust.getPaint().setAntiAlias(true);
                    tvBPAdjust.setVisibility(idHealth == R.id.tvHealthBlood ? View.VISIBLE : View.GONE);
                } else {
                    tvBPAdjust.setVisibility(View.INVISIBLE);
                }
                if(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECG_XT", "false"))){
                    llEcgXt.setVisibility(idHealth == R.id.tvHealthEcg ? View.VISIBLE : View.GONE);
                } else {
                    llEcgXt.setVisibility(View.GONE);
                }
            } else {
                llHeart.setVisibility(indexCurrent == indexHeart ? View.VISIBLE : View.GONE);
                llBlood.setVisibility(indexCurrent == indexBlood ? View.VISIBLE : View.GONE);
                llEcg.setVisibility(View.GONE);
                llTemperature.setVisibility(View.GONE);
            }

            // Must run after the four panels are set, since the container is shown only when at
            // least one of them is visible.
            llHealth.setVisibility(llHeart.getVisibility() == View.VISIBLE || llBlood.getVisibility() == View.VISIBLE || llEcg.getVisibility() == View.VISIBLE || llTemperature.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            llSleep.setVisibility(indexCurrent == indexSleep ? View.VISIBLE : View.GONE);
            llWalk.setVisibility(indexCurrent == indexStep ? View.VISIBLE : View.GONE);
            // Two frames of 500 ms each looping without end, giving a one-second cycle.
            initMain();

            // Animate code
            AnimationDrawable animationDrawable = new AnimationDrawable();
            if(indexCurrent == indexHealth && idHealth != 0){
                animationDrawable.addFrame(getResources().getDrawable(hmAnimate0.get(idHealth)), 500);
                animationDrawable.addFrame(getResources().getDrawable(hmAnimate1.get(idHealth)), 500);
            } else {
                animationDrawable.addFrame(getResources().getDrawable(alAnimate0.get(indexCurrent)), 500);
                animationDrawable.addFrame(getResources().getDrawable(alAnimate1.get(indexCurrent)), 500);
            }
            animationDrawable.setOneShot(false);
            ivAnimate.setBackground(animationDrawable);
            animationDrawable.start();

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
