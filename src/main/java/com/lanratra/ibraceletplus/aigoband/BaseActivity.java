package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaeger.library.StatusBarUtil;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.grandcentrix.tray.AppPreferences;

/**
 * Base for the app's activities. It registers with AppMng, loads the token, member id, user id and
 * bound device address from the SQLite helper, and hosts the share sheet.
 */
public class BaseActivity extends FragmentActivity {

    private static BaseActivity instance = null;
    private AppMng am = AppMng.getInstance();
    public volatile IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    public String TAG = this.getClass().getSimpleName();
    public String macid = "";
    public String uid = "";
    public String tid = "";
    public String mid = "";
    /**
     * Default zone offset in "Z" form, taken when the activity is created; UTC+8 gives "+0800".
     */
    public String timezone = new SimpleDateFormat("Z", Locale.getDefault()).format(new Date());
    public BleDeviceItem bleDeviceItem;
    public AppPreferences sharedPreferences;
    public Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = new AppPreferences(this);
        // getInstance returns whichever activity ran onCreate most recently.
        BaseActivity.instance=this;

        if(am != null) am.addActivity(this);

        // The field initializer can run before the helper is set up, so lookup is retried here. If
        // it is still null, the ids stay "".
        if(iBraceletplusHelper == null) {
            iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
        }

        if(iBraceletplusHelper != null) {
            tid = iBraceletplusHelper.getRunningData("Token", "");
            mid = iBraceletplusHelper.getRunningData("memberid", "");
            uid = iBraceletplusHelper.getRunningData("userid", "");
            bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
            if(bleDeviceItem != null) {
                // macid stays "" when no device is stored.
                macid = bleDeviceItem.getBleDeviceAddress();
            }
        }

        typeface = ViewUtil.getTypeface(getActivity());
    }

    public static BaseActivity getInstance(){
        return instance ;
    }

    @Override
    protected void onDestroy() {
        if(am != null) am.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Every subclass gets view binding, the main status bar colour and back handling after
     * inflation. Binding must follow super.setContentView because the views exist only from then
     * on.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ButterKnife.bind(this);

        setStatusMain();

        // ivBack is optional; layouts without it get no back handler.
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        if(ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void reportError(String noteError) {
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Re-read from the database on each call so a later login is seen.
     */
    public String getMid() {
        mid = iBraceletplusHelper.getRunningData("memberid", "");
        return  mid;
    }

    /**
     * Re-read on each call; resets to "" once the device record is gone.
     */
    public String getMacid() {
        bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();

        if(bleDeviceItem != null) {
            macid = bleDeviceItem.getBleDeviceAddress();
        } else {
            macid = "";
        }

        return  macid;
    }

    public void setStatusEcg() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.green), 0);
    }

    public void setStatusMain() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.blue), 0);
    }

    public void setStatusFemaleRemind() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.female_reminder_forecast_menstrual_day), 0);
    }

    /**
     * The state is stored as a string with "0" as default. A non-numeric stored value makes
     * parseInt throw.
     */
    public int getState() {
        return Integer.parseInt(iBraceletplusHelper.getRunningData("cur_ble_state", String.valueOf(0)));
    }

    public void saveLog(String s) {
        Log.d(TAG, s);
    }

    /**
     * Limits delivery to receivers inside this package.
     */
    public void sendBroadcastWithPackage(Intent intent) {
        intent.setPackage(AppMng.PROCESS_NAME);
        sendBroadcast(intent);
    }

    /**
     * True as soon as one per-app forwarding flag is stored as "true"; any other stored text
     * counts as false.
     */
    protected boolean isAppNotifyEnable() {
        String[] lookupKeys = {"Enable_New_Sms",
                "P_ENABLE_NEW_WECHAT",
                "P_ENABLE_NEW_MOBILEQQ",
                "P_ENABLE_NEW_FACEBOOK",
                "P_ENABLE_NEW_SKYPE",
                "P_ENABLE_NEW_TWITTER",
                "P_ENABLE_NEW_WHATSAPP",
                "P_ENABLE_NEW_LINE",
                "P_ENABLE_NEW_KAKAOTALK",
                CommonAttributes.NOTIFICATION_PACKAGE_DINGDING,
                CommonAttributes.NOTIFICATION_PACKAGE_WANGWANG,
                CommonAttributes.NOTIFICATION_PACKAGE_INSTAGRAM,
                CommonAttributes.NOTIFICATION_PACKAGE_LINKEDIN,
                CommonAttributes.NOTIFICATION_PACKAGE_SNAPCHAT,
                CommonAttributes.NOTIFICATION_PACKAGE_WEIBO,
                CommonAttributes.NOTIFICATION_PACKAGE_VKONTAKTE,
                CommonAttributes.NOTIFICATION_PACKAGE_PINTEREST,
                CommonAttributes.NOTIFICATION_PACKAGE_GMAIL,
                "P_ENABLE_MUSIC"};

        boolean b = false;
        for (int i = 0; i < lookupKeys.length; i++) {
            b = Boolean.parseBoolean(sharedPreferences.getString(lookupKeys[i], "false"));
            if (b)
                break;
        }
        return b;
    }

    /**
     * Prompts only when some forwarding is on and this package is missing from the secure setting.
     * That setting is a colon-separated list of flattened component names, and unparsable entries
     * are skipped.
     */
    public void checkNotificationPermission() {
        if (!isAppNotifyEnable())
            return;
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        boolean enabled = false;
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        enabled = true;
                    }
                }
            }
        }
        if (!enabled) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.permission_notify)
                    .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On cancel, receivers are told forwarding of type 1 is now off.
                            Intent intent = new Intent("keepfitACTION_NOTIFY_SMS_STATE");
                            intent.putExtra("type", 1);
                            intent.putExtra("state", false);
                            sendBroadcastWithPackage(intent);
                        }
                    })
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Failures to open the settings screen are swallowed, so nothing opens
                            // on devices without it.
                            try {
                                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            } catch (Exception e) {
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Same listener check as checkNotificationPermission, without the preference gate; returns
     * false when the setting is empty or missing.
     */
    protected boolean isSysNotifyEnabled() {
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        String[] names = null;
        if (flat != null && flat.length() > 0) {
            names = flat.split(":");
        }
        if (names != null) {
            //便利所有监控通知服务的名字
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(getPackageName(), cn.getPackageName())) {
                        //如果该程序在系统通知列表中找到了
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes "false" for each key to both the database and the preferences so the two stores
     * agree. The music flag checked in isAppNotifyEnable is not in this list and is left as is.
     */
    protected void resetNotificationSetting() {
        String[] lookupKeys = {"Enable_New_Sms",
                "P_ENABLE_NEW_WECHAT",
                "P_ENABLE_NEW_MOBILEQQ",
                "P_ENABLE_NEW_FACEBOOK",
                "P_ENABLE_NEW_SKYPE",
                "P_ENABLE_NEW_TWITTER",
                "P_ENABLE_NEW_WHATSAPP",
                "P_ENABLE_NEW_LINE",
                "P_ENABLE_NEW_KAKAOTALK",
                CommonAttributes.NOTIFICATION_PACKAGE_DINGDING,
                CommonAttributes.NOTIFICATION_PACKAGE_WANGWANG,
                CommonAttributes.NOTIFICATION_PACKAGE_INSTAGRAM,
                CommonAttributes.NOTIFICATION_PACKAGE_LINKEDIN,
                CommonAttributes.NOTIFICATION_PACKAGE_SNAPCHAT,
                CommonAttributes.NOTIFICATION_PACKAGE_WEIBO,
                CommonAttributes.NOTIFICATION_PACKAGE_TUMBLR,
                CommonAttributes.NOTIFICATION_PACKAGE_VKONTAKTE,
                CommonAttributes.NOTIFICATION_PACKAGE_PINTEREST,
                CommonAttributes.NOTIFICATION_PACKAGE_GMAIL};
        for (int i = 0; i < lookupKeys.length; i++) {
            iBraceletplusHelper.addRunningData(lookupKeys[i], "false");
            sharedPreferences.put(lookupKeys[i], "false");
        }

        // Sent after all writes so receivers reload settings that are already reset.
        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SETTING_CHANGED"));
    }

    protected CallbackManager callbackManager;
    protected ShareDialog shareDialog;

    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;
    // Bitmap shared by the buttons of the current share dialog
    private Bitmap shareBitmap;

    /**
     * Peek height for the share sheet. Integer division rounds the quarter down, so 1920 gives
     * 1440 and 2001 gives 1501.
     */
    private int getWindowHeight() {
        // Three quarters of the screen height
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        return height - height/4;
    }

    /**
     * Must run before shareBmpByFacebook, which uses shareDialog.
     */
    protected void initOtherSdk() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, facebookCallback);
    }

    private FacebookCallback facebookCallback = new FacebookCallback() {

        @Override
        public void onSuccess(Object o) {
            saveLog("onSuccess");

        }

        @Override
        public void onCancel() {
            saveLog("onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            saveLog("onError");
        }
    };

    /**
     * Does nothing, and reports nothing, when the check fails.
     */
    public void shareBmpByFacebook(Bitmap bitmapScreen) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmapScreen)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * Returns null when the query yields no row or throws. The cursor is closed on every path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if(cursor.moveToFirst()){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    //分享操作
    public void showShareDialog(final Bitmap bitmapScreen, String shareUrl) {
        // Kept in a field because the button listeners are created once and read the field, so
        // they always share the latest bitmap.
        shareBitmap = bitmapScreen;
        // The sheet and its listeners are built on the first call only and reused afterwards.
        if (bottomSheetDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottomsheet, null, false);
            bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setContentView(view);
            // The behaviour belongs to the sheet container, the parent of the content view, which
            // exists only after setContentView.
            mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
            mDialogBehavior.setPeekHeight(getWindowHeight());

            LinearLayout llFacebook = (LinearLayout) view.findViewById(R.id.llFacebook);
            llFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        shareBmpByFacebook(shareBitmap);
                        bottomSheetDialog.dismiss();
                        // Collapsing on dismiss makes the next show open at peek height again.
                        mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } catch (Exception e) {
                        saveLog("share with facebook exception occured: " + e.getMessage());
                    }
                }
            });

            LinearLayout llTwitter = (LinearLayout) view.findViewById(R.id.llTwitter);
            llTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    try {
                        // Each tap writes a new copy of the bitmap to the media store. A null
                        // result makes Uri.parse throw, and the catch below handles it.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, null, null);
                        Uri uri = Uri.parse(path);
                        TweetComposer.Builder builder = new TweetComposer.Builder(BaseActivity.this)
                                .image(uri);
                        builder.show();
                    } catch (Exception e) {
                        saveLog("share with twitter exception occured: " + e.getMessage());
                    }
                }
            });

            LinearLayout llLine = (LinearLayout) view.findViewById(R.id.llLine);
            llLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, null, null);
                        Uri uri = Uri.parse(path);
                        // The query string carries the file path, not the content URI.
                        path = getRealPathFromURI(uri);
                        String url = "https://line.me/R/share?image="+path;
                        Uri uriUrl = Uri.parse(url);
                        intent.setData(uriUrl);
                        startActivity(intent);
                    } catch (Exception e) {
                        saveLog("share with line exception occured: " + e.getMessage());
                    }
                }
            });

            LinearLayout llWhatsapp = (LinearLayout) view.findViewById(R.id.llWhatsapp);
            llWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    String packageName = CommonAttributes.NOTIFICATION_PACKAGE_WHATSAPP;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    try {
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, null, null);
                        Uri uri = Uri.parse(path);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri );
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser is restricted to the package named by the constant.
                        intent.setPackage(packageName);
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        saveLog("share with whatsapp exception occured: " + e.getMessage());
                    }
                }
            });
        }

        bottomSheetDialog.show();

        // Set on every show, replacing the previous callback. A sheet swiped to hidden is
        // dismissed and reset to collapsed so it does not reopen hidden.
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }
}
