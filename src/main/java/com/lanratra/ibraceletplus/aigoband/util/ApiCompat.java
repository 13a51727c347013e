/*
 * Thin static wrappers that forward to platform calls: building a NotificationChannel, registering
 * a BroadcastReceiver with a flags argument, fetching a service's main-thread Executor, and
 * starting a service in the foreground with a service type. Each method passes its arguments
 * through unchanged and returns the platform result. None of them checks the platform version,
 * checks for null or handles exceptions, so any API-level guard and error handling stay with the
 * caller. The registerReceiver overloads differ only in the static type of the context, with one
 * overload per activity or service that registers receivers. Nothing is stored between calls.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import com.lanratra.ibraceletplus.aigoband.detail.DetailWalkActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgSessionHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgTestActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgXtTestActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaDialActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaWallpaperActivity;
import com.lanratra.ibraceletplus.aigoband.service.LocationService;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.lanratra.ibraceletplus.aigoband.sport.RunRecordActivity;
import com.lanratra.ibraceletplus.aigoband.sport.WechatSportActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmCustomActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmDrinkActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmPillActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmSedentaryInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.BpAdjustActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HeartrateTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.QuiteModeActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.ShortVideoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SleepActivity;

import java.util.concurrent.Executor;

/**
 * Final and holds no fields; every member is static, so it is used as ApiCompat.method(...) and
 * never needs an instance.
 */
public final class ApiCompat {
    /**
     * Only builds the channel object, which has no effect until it is passed to
     * NotificationManager.createNotificationChannel. The id must be unique within the package,
     * name is the label the user sees in the system settings, and importance is expected to be one
     * of the NotificationManager.IMPORTANCE_* values.
     */
    public static NotificationChannel createNotificationChannel(String strCHANNELID, CharSequence name, int importance) {
        return new NotificationChannel(strCHANNELID,
                name,
                importance);
    }

    /**
     * Forwards to Context.registerReceiver with a flags value such as Context.RECEIVER_EXPORTED or
     * Context.RECEIVER_NOT_EXPORTED. The return value is a sticky Intent matching the filter if
     * one exists, otherwise null. Each registration must later be undone with unregisterReceiver
     * on the same context, or the receiver stays attached to that activity after it is gone.
     */
    public static Intent registerReceiver(FragmentActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    /**
     * This overload and the ones after it repeat the same body for one concrete activity or
     * service class each. Java chooses the overload at compile time from the most specific match
     * for the argument's declared type. A caller whose class has no overload of its own therefore
     * resolves to a supertype overload, such as the FragmentActivity one, or fails to compile.
     */
    public static Intent registerReceiver(DetailWalkActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(EcgSessionHistoryActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(EcgTestActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(EcgXtTestActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(OtaActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(OtaDialActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(OtaWallpaperActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    /**
     * Services use the same forwarding. A receiver registered on a service stays registered until
     * that service calls unregisterReceiver, so it has to be removed before the service is
     * destroyed.
     */
    public static Intent registerReceiver(LocationService context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(SampleBleService context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(RunRecordActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(WechatSportActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(AlarmClockInfoActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(AlarmCustomActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(AlarmDrinkActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(AlarmPillActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(AlarmSedentaryInfoActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(BpAdjustActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(HeartrateTestActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(QuiteModeActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(ShortVideoActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    public static Intent registerReceiver(SleepActivity context, BroadcastReceiver receiver, IntentFilter intentFilter, int flag) {
        return context.registerReceiver(receiver, intentFilter, flag);
    }

    /**
     * Returns the executor that the platform ties to this service's main thread. Tasks submitted
     * to it from any thread run one after another on the main looper.
     */
    public static Executor getMainExecutor(SampleBleService bleService) {
        return bleService.getMainExecutor();
    }

    /**
     * Promotes the service to the foreground with the given notification and type bits. The id
     * must not be 0, and the notification needs an existing channel. serviceType must combine
     * ServiceInfo.FOREGROUND_SERVICE_TYPE_* values that are declared for this service in the
     * manifest. When any of these rules is broken the platform throws, and nothing here catches
     * it.
     */
    public static void startForeground(SampleBleService bleService, int id, Notification notification, int serviceType) {
        bleService.startForeground(id, notification, serviceType);
    }
}
