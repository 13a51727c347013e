/*
 * Listens to status bar notifications and tells this app, through package-scoped broadcasts, which
 * package posted or removed one. For clearable notifications or those from the listed messaging
 * apps, it also extracts a sender name and message text and broadcasts them. onCreate starts
 * SampleBleService with a "test" command, and a removed notification from this app's own package
 * starts that service again. onDestroy asks for a new instance of this listener. The sender, text
 * and time of the last forwarded message persist between calls so that a repeat within 20 seconds
 * is dropped.
 */
package com.lanratra.ibraceletplus.aigoband.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.lanratra.ibraceletplus.aigoband.CommonAttributes;

public class NLService extends NotificationListenerService {
    private String TAG = this.getClass().getSimpleName();
    String lastUserName = "";
    String lastContent = "";
    /**
     * Whole seconds, matching currentTS in onNotificationPosted, so the duplicate window below is
     * measured in seconds.
     */
    long lastTimestamp = 0; // sec.
    int lastSbnId = 0;

    protected Intent gattServiceIntent = null;

    @Override
    public void onCreate() {
        super.onCreate();
        logSave("onCreate");

        // Built once and kept so onNotificationRemoved can reuse the same start request.
        gattServiceIntent = new Intent(this, SampleBleService.class);
        Bundle bdl = new Bundle();
        bdl.putString("cmd", "test");
        gattServiceIntent.putExtras(bdl);
        gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startService(gattServiceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "onStartCommand");

        if(intent == null) {
            // A null intent is what a sticky service gets when the system recreates it, so it asks
            // to stay sticky without passing the null on to super.
            return START_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        logSave("onNotificationPosted ： " + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName() + "\t" + sbn.isClearable());

        // save the app which posts notification in the status bar.
        Intent intent = new Intent("keepfitACTION_NOTIFY_PACKAGE_ON_BAR");
        intent.putExtra("package_name", sbn.getPackageName());
        intent.putExtra("isClearable", sbn.isClearable());
        intent.putExtra("isPosted", true);
        sendBroadcastWithPackage(intent);


        // process the notification information: username and its content.
        // Only clearable notifications, or those of the listed messaging apps, are handled.
        if (!sbn.isClearable() &&
                !sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_WECHAT) &&
                !sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_MOBILEQQ) &&
                !sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_LINE) &&
                !sbn.getPackageName().equalsIgnoreCase(CommonAttributes.NOTIFICATION_PACKAGE_WHATSAPP)) {
            return;
        }

        String username = "";
        String content = "";

        // solution 1: get this information from the tickertext
        CharSequence ticker = sbn.getNotification().tickerText;
        // Ticker parsing takes the text before the first colon as sender and the rest as content,
        // so "Group: hi there" gives "Group" and "hi there"; with no colon the whole ticker
        // becomes content and the sender stays empty.
        if (ticker != null && sbn.getNotification().tickerText.length() > 0) {
            String str = sbn.getNotification().tickerText.toString();
            int indexOfColon = str.indexOf(":");
            if (indexOfColon != -1) {
                username = str.substring(0, indexOfColon).trim();
                content = str.substring(indexOfColon + 1, str.length()).trim();
            } else {
                // Falls back to the fullwidth colon used in CJK text, and is tried only when no
                // ASCII colon is present.
                indexOfColon = str.indexOf("：");
                if (indexOfColon != -1) {
                    username = str.substring(0, indexOfColon).trim();
                    content = str.substring(indexOfColon + 1, str.length()).trim();
                } else {
                    content = str;
                }
            }

        }
        logSave("username1 " + username + ", content1 " + content);

        // solution 2: get this information from the notification.
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        String username2 = "";
        String content2 = "";
        // The title is taken as sender, and the text's prefix is stripped only if it equals the
        // title. Title "Group" with text "Group: hi" gives content "hi", while text "Other: hi"
        // keeps the full "Other: hi" as content.
        if (title != null && title.length() > 0) {
            username2 = title.toString();
            if (text != null && text.length() > 0) {
                String str = text.toString();
                int indexOfColon = str.indexOf(":");
                if (indexOfColon != -1) {
                    String username2_2 = str.substring(0, indexOfColon).trim();
                    content2 = str.substring(indexOfColon + 1, str.length()).trim();
                    if (title.toString().equals(username2_2)) {
                        username2 = username2_2;
                    } else {
                        username2 = title.toString();
                        content2 = str;
                    }
                } else {
                    indexOfColon = str.indexOf("：");
                    content2 = str;

                    if (indexOfColon != -1) {
                        String username2_2 = str.substring(0, indexOfColon).trim();
                        content2 = str.substring(indexOfColon + 1, str.length()).trim();
                        if (title.toString().equals(username2_2)) {
                            username2 = username2_2;
                        } else {
                            username2 = title.toString();
                            content2 = str;
                        }
                    }
                }
            }
        }
        logSave("username2 " + username2 + ", content2 " + content2);

        // Ticker results win, and the extras values only fill fields that the ticker left empty.
        if (username.isEmpty()) {
            username = username2;
        }
        if (content.isEmpty()) {
            content = content2;
        }
        logSave("username " + username + ", content " + content);

        long currentTS = System.currentTimeMillis() / 1000L;
        // Case-insensitive repeat check. If the same sender and text were forwarded at t=100, a
        // copy at t=115 is dropped (15 < 20) and one at t=121 is forwarded. Dropped copies do not
        // move lastTimestamp.
        if ( lastUserName.equalsIgnoreCase(username) &&
                lastContent.equalsIgnoreCase(content) &&
                (currentTS - lastTimestamp) < 20) {
                logSave("ignore the same notification in 20s.");

            return;
        }
        // Both a sender and content are required. This test comes after the repeat check, so empty
        // results never update the last-message state.
        if (username.isEmpty() || content.isEmpty()) return;

        lastUserName = username;
        lastContent = content;
        lastTimestamp = currentTS;
        lastSbnId = sbn.getId();

        // send out broadcast that has the notification information.
        Intent intentNLS = new Intent("keepfitACTION_NOTIFY_NLS");
        intentNLS.putExtra("notification_user", username);
        intentNLS.putExtra("notification_text", content);
        intentNLS.putExtra("notification_package", sbn.getPackageName());
        // Milliseconds here, unlike the seconds used for the repeat check.
        intentNLS.putExtra("currentTimeMillis", System.currentTimeMillis());
        sendBroadcastWithPackage(intentNLS);
    }

    /**
     * Setting the package limits delivery to receivers inside this app.
     */
    protected void sendBroadcastWithPackage(Intent intent) {
        intent.setPackage("com.lanratra.ibraceletplus.aigoband");

        sendBroadcast(intent);
    }

    private void logSave(String msg) {
        Log.i(TAG, msg);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // When one of this app's own notifications goes away, the BLE service start request is
        // sent again.
        if(sbn.getPackageName().equalsIgnoreCase("com.lanratra.ibraceletplus.aigoband")) {
            startService(gattServiceIntent);
        }
        logSave("onNotificationRemoved ： " + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName() + "\t" + sbn.isClearable());

        if(sbn != null) {

            String notiTickker = "unknown";
            if(sbn.getNotification() != null) {
                if(sbn.getNotification().tickerText != null) {
                    notiTickker = String.valueOf(sbn.getNotification().tickerText);
                }
            }

            logSave("ID :"+ sbn.getId() +"\t" + notiTickker+ "\t"+sbn.getPackageName());
            Intent intent = new Intent("keepfitACTION_NOTIFY_PACKAGE_ON_BAR");
            intent.putExtra("package_name", sbn.getPackageName());
            // Removals always report isClearable as false, whatever the notification's actual flag
            // was.
            intent.putExtra("isClearable", false);
            intent.putExtra("isPosted", false);
            sendBroadcastWithPackage(intent);
        }
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy.");

        super.onDestroy();
        // Starting the listener class again after super.onDestroy requests a fresh instance once
        // this one is torn down.
        startService(new Intent(this, NLService.class));
    }
}
