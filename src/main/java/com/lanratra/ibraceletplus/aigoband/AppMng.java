package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lanratra.ibraceletplus.aigoband.util.SoundPlayUtil;
import com.keeprapid.serverdataload.util.OrmUtil;
import com.twitter.sdk.android.core.Twitter;

import java.util.ArrayList;

/**
 * Application class that keeps a static list of live activities, so exitApplication can finish all
 * of them before ending the process.
 */
public class AppMng extends Application{
    private String TAG = this.getClass().getSimpleName();
    public static final String PROCESS_NAME = "com.lanratra.ibraceletplus.aigoband";

    private static AppMng instance;
    private static ArrayList<Activity> activities;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // The list exists only from here on. Before this, addActivity and removeActivity do
        // nothing because of their null checks.
        activities = new ArrayList<Activity>();
        getInstance();
        IBraceletplusSQLiteHelper.init(getApplicationContext());

        Twitter.initialize(this);

        super.onCreate();
    }

    public static AppMng getInstance()
    {
        if (instance == null)
            instance = new AppMng();

        return instance;

    }

    public void addActivity(Activity act){
        if(activities != null)
            activities.add(act);
    }

    public void removeActivity(Activity act){
        if(activities != null)
            activities.remove(act);
    }

    /**
     * Application context is passed so the helpers never hold on to a short-lived activity.
     */
    public void initSdk(Context ctx) {
        IBraceletplusSQLiteHelper.init(ctx.getApplicationContext());
        SoundPlayUtil.init(ctx.getApplicationContext());
        OrmUtil.init(ctx.getApplicationContext());
    }

    /**
     * Finishes every tracked activity, then ends the whole process.
     */
    public void exitApplication(){
        for(Activity act : activities){
            act.finish();
        }

        System.exit(0);
    }
}
