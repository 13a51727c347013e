/*
 * Shows and edits the signed-in or guest user's profile (nickname, gender, birthday, height,
 * weight, avatar) and handles login and logout. Every value is read from and written straight back
 * to iBraceletplusHelper's running-data store, and each edit sets bChange. On leaving the screen a
 * changed profile is passed to DupMainActivity.setUserProfile and, when passport is non-empty,
 * posted by updateUserInfoRunnable on a worker thread whose Handler logs the reply on the main
 * thread. Avatar changes go from a camera or album pick through onActivityResult to the system
 * crop intent and then setPicToView. initData must run before initView, because passport and
 * unitMode decide which controls are enabled and which units are shown.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.sign.LoginActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.HttpUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.keeprapid.serverdataload.model.Key;
import com.keeprapid.serverdataload.util.OrmUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    /**
     * initData runs first so that initView and the init* helpers see the stored passport and
     * unitMode.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_userinfo);
        initData();
        initView();
    }

    /**
     * These request codes are the only way onActivityResult tells the three results apart, so
     * their values must stay distinct.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
    private static final int REQUEST_CODE_CAPTURE_CROP = 2;


    /**
     * Holds the MediaStore row inserted by createImageFile on Android R and later; gotoCrop hands
     * it to the cropper as the output target.
     */
    public Uri uri;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result: the picked content uri is turned into a real file path through the DATA
        // column, then re-wrapped for the cropper.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (data != null && data.getData() != null) {
                ContentResolver cr = getActivity().getContentResolver();
                Cursor cursor = cr.query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                cursor.moveToFirst();
                capturPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                // A picked item with no DATA path is ignored, and no crop is started.
                if (capturPath == null) return;

                try {

                    Uri cropUri;
                    // Android N 起需通过 FileProvider 共享文件给裁剪界面
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority must match a FileProvider the app declares. getUriForFile
                        // throws for a path outside that provider's roots, and the catch below
                        // then only prints the error.
                        cropUri = FileProvider.getUriForFile(getActivity(),  "com.lanratra.ibraceletplus.aigoband.fileprovider", new File(capturPath));
                    } else {
                        cropUri = Uri.fromFile(new File(capturPath));
                    }

                    startPhotoZoom(cropUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == REQUEST_CODE_CAPTURE_CROP) {

            // resultCode is not checked here, so only a non-null result intent is handled.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Because startPhotoZoom sets return-data, the cropped image is expected as a
                    // Bitmap under the "data" extra.
                    Bitmap bitmap = bundle.getParcelable("data");
                    setPicToView(bitmap);

                } else {
                    // With no extras, N and later fall back to decoding the returned uri's path as
                    // a file. Below N nothing is shown.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Uri path = data.getData();
                        if (path != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path.getPath());
                            setPicToView(bitmap);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == RESULT_OK) {
            // The camera wrote its photo to the headimg_temp.jpg path chosen in
            // getImageFromCamera, so the same path is rebuilt and sent to the cropper. An empty
            // directory string skips the crop.
            String saveDir = SysUtil.createSDCardDir(getApplicationContext(),  "/JYouPro/imgs");
            if (saveDir.length() != 0) {
                startPhotoZoom(Uri.fromFile(new File(saveDir + "/headimg_temp.jpg")));
            }
        }
    }

    /**
     * Set only by initAvatar when a saved headimg.jpg decodes. While it is null, the gender
     * buttons replace the avatar with the gender icon.
     */
    private Bitmap bAvatar = null;

    /**
     * The back key saves and uploads a changed profile exactly as the ivBack button in initView
     * does, then finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bChange) {
                // 保存设置
                DupMainActivity.setUserProfile();
                // 更新用户信息
                if (!passport.equals("")) {
                    showUpdateUser(true);
                }
            }
            finish();
        }
        // The back event is still passed to the superclass after finish().
        return super.onKeyDown(keyCode, event);
    }

    /**
     * civUserIcon is also reassigned by findViewById in initAvatar.
     */
    @BindView(R.id.civUserIcon)
    CircleImageView civUserIcon;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.tvLogin)
    TextView tvLogin;
    @BindView(R.id.etNickName)
    EditText etNickName;
    @BindView(R.id.ivMale)
    ImageView ivMale;
    @BindView(R.id.ivFemale)
    ImageView ivFemale;
    @BindView(R.id.tvBirthday)
    TextView tvBirthday;
    @BindView(R.id.tvHeight)
    TextView tvHeight;
    @BindView(R.id.tvWeight)
    TextView tvWeight;
    @BindView(R.id.ivSync)
    ImageView ivSync;
    @BindView(R.id.rlChange)
    RelativeLayout rlChange;


    /**
     * Opens the password screen. For guests, initView hides this row.
     */
    @OnClick(R.id.rlChange)
    void OnClicktvChange() {
        Intent intent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);

        startActivity(intent);
    }

    /**
     * tvLogin means "log in" for a guest and "log out" when passport is set. Both paths finish
     * this activity.
     */
    @OnClick(R.id.tvLogin)
    void OnClicktvLogin() {
        Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts LoginActivity as the root of a fresh task, removing the
        // existing back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (passport.equals("")) {

            if (bChange) {
                DupMainActivity.setUserProfile();
            }
            startActivity(intent);
            finish();
        } else {
            // Local account data is wiped before the network logout. The logout request still
            // sends the token, because passport was copied into the field by initData.
            resetLocalUserInfo();

            DupMainActivity.setUserProfile();

            if (HttpUtil.isNetworkConnected(this)) {
                // When online, LoginActivity is opened later by logoutHandler, after the request
                // returns, not here.
                new Thread(logoutRunnable).start();
            } else {
                startActivity(intent);
            }
            finish();
        }

    }

    /**
     * Does nothing. initView makes the icon invisible when bleDeviceItem is null.
     */
    @OnClick(R.id.ivSync)
    void OnClickivSync() {
    }

    @OnClick(R.id.civUserIcon)
    void OnClickcivUserIcon() {
        DialogPicker picker = new DialogPicker(this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int i, int i2, int i3) {
                // Index 0 is the camera and any other index is the album, matching the order of
                // the two strings passed to showList.
                if (i == 0) getImageFromCamera(); else getImageFromAlbum();
            }
        });
        picker.showList(new String[]{getString(R.string.setting_user_info_avatar_camera), getString(R.string.setting_user_info_avatar_album)});
    }

    /**
     * Set to true by every edit listener. It is cleared only at the start of updateUserInfo, and
     * it gates both the local save and the upload when leaving.
     */
    protected boolean bChange = false;

    //UI Initial
    private void initView() {
        // A guest cannot change the avatar or password, and the nickname field is disabled. A
        // signed-in user sees tvLogin as a red logout label.
        if (!passport.equals("")) {
            tvLogin.setText(getString(R.string.setting_user_info_logout));
            tvLogin.setTextColor(getResources().getColor(R.color.red));
            etNickName.setEnabled(true);
        } else {
            civUserIcon.setClickable(false);
            rlChange.setVisibility(View.GONE);
            etNickName.setEnabled(false);
        }

        // Order matters: initGender sets the avatar to the gender icon, and initAvatar then
        // overrides it with the saved photo if one exists.
        initName();
        initGender();
        initAvatar();
        initBirth();
        initHeight();
        initWeight();


        if (bleDeviceItem == null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            ivSync.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bChange) {
                    // 保存设置
                    DupMainActivity.setUserProfile();
                    // 更新用户信息
                    if (!passport.equals("")) {
                        showUpdateUser(true);
                    }
                }
                finish();
            }
        });
    }

    /**
     * 有修改、已登录且网络可用时上传用户信息
     */
    private void showUpdateUser(final boolean jumpToEditActivity) {
        if (!bChange) {

            return;
        }


        if (passport.equals("")) {

            return;
        }

        if (HttpUtil.isNetworkConnected(getActivity())) {

            if (jumpToEditActivity) {
                new Thread(updateUserInfoRunnable).start();

            } else {
                new Thread(updateUserInfoRunnable).start();
            }

        }

    }

    /**
     * Filesystem path of the last album pick, read from the MediaStore DATA column.
     */
    private String capturPath;

    /**
     * Launches the system crop activity with a 1:1 frame and a 160x160 output. On N and later it
     * grants read access to the content uri and also names an external-storage output file. With
     * return-data set, the result comes back in REQUEST_CODE_CAPTURE_CROP, where the Bitmap extra
     * is preferred.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // crop=true 有这句才能出来最后的裁剪页面
        intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160); // 输出图片大小
        intent.putExtra("outputY", 160);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "headimg_temp" + ".jpg"));
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //去除人脸识别
        intent.putExtra("noFaceDetection", true);
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", true);
        //输出是否支持缩放
        intent.putExtra("scale", true);
        //输出是否保留原始缩放比例
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CROP);
    }

    /**
     * Writes bmp as a JPEG at quality 100 to the given path, replacing any existing file. If the
     * stream cannot be opened, nothing is written. Errors from open, flush and close are printed
     * and never thrown to the caller.
     */
    private void saveMyBitmap(Bitmap bmp, String name) {
        FileOutputStream fOut = null;
        File f = new File(name);
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fOut != null) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        }

        if (fOut != null) {
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fOut != null) {
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picked image's content uri returns through the REQUEST_CODE_PICK_IMAGE branch of
     * onActivityResult.
     */
    private void getImageFromAlbum() {
        Intent intentFromGallery = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, REQUEST_CODE_PICK_IMAGE);

    }

    /**
     * Output file chosen by gotoCrop through createImageFile.
     */
    private File imageCropFile;

    /**
     * Crop launcher whose output target comes from createImageFile. On R and later it is the
     * MediaStore uri that createImageFile stored in the uri field, otherwise a file uri. Nothing
     * is launched when createImageFile returns null, and the result comes back under
     * REQUEST_CODE_CAPTURE_CROP.
     */
    private void gotoCrop(Uri uri) {

        imageCropFile = createImageFile(this, true);
        if (imageCropFile != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 160); // 输出图片大小
            intent.putExtra("outputY", 160);
            intent.putExtra("scale ", true);
            intent.putExtra("return-data", true); // if true, data is returned in intent as bitmap, might fail for large bitmaps
            intent.setDataAndType(uri, "image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
            } else {

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCropFile));
            }
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CROP);

        }

    }


    /**
     * Resolves the app-specific external files directory for the "/JYouPro/imgs" subpath.
     * getExternalFilesDir creates it if needed.
     */
    public File getAppRootDirPath() {
        String parameter = "/JYouPro/imgs";
        File externalFile = getExternalFilesDir(parameter);
        String rootPathFile = externalFile.getPath();
        return new File(rootPathFile);
    }

    /**
     * Ensures the app-specific image directory exists, then picks the headimg.jpg target. On R and
     * later it inserts a MediaStore image row for Pictures/headimg.jpg and keeps the new uri in
     * the uri field. Earlier versions use the SD-card directory from SysUtil. Any exception is
     * printed and yields null.
     */
    public File createImageFile(Context context, boolean outFile) {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File root = getAppRootDirPath();

            File dir = new File(root.getPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String fileFullPath;
            File imageFile = null;
            // Android 11 及以上通过 MediaStore 生成输出 uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "headimg.jpg");
                ContentValues value = new ContentValues();
                value.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                value.put(MediaStore.Images.Media.DISPLAY_NAME, "headimg.jpg");
                value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Callers on R and later rely on this side effect: gotoCrop reads the uri field
                // right after this method returns.
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);


            } else {
                fileFullPath = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
                fileFullPath = fileFullPath + "/" + "headimg.jpg";
                imageFile = new File(fileFullPath);
            }

            return imageFile;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Maps a content uri back to its file through the DATA column. It returns null when the query
     * yields no rows.
     */
    public File getCropFile(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String imgPath = cursor.getString(colum_index);
            cursor.close();
            return new File(imgPath);
        }
        return null;
    }


    /**
     * Asks the camera to write its full-size photo to headimg_temp.jpg. The
     * REQUEST_CODE_CAPTURE_CAMEIA branch rebuilds this same path. The camera starts only when
     * CheckUtil.checkPermission returns true for CAMERA.
     */
    private void getImageFromCamera() {

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        String saveDir = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
        if (saveDir.length() != 0) {
            // 指定临时图片保存路径
            File tempFile = new File(saveDir, "headimg_temp.jpg");
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            if (CheckUtil.checkPermission(getActivity(), "", Manifest.permission.CAMERA, 0)) {
                startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
            }

        }
    }

    /**
     * A null bitmap is ignored. Otherwise the image is saved as headimg.jpg and recorded in
     * curAvatarFilename for the avatar upload, then shown. It is shown even when the directory
     * string is empty and nothing was saved.
     */
    private void setPicToView(Bitmap bitmap) {
        String avatarPath;
        if (bitmap != null) {
            // 保存图片
            String saveDir = SysUtil.createSDCardDir(getApplicationContext(),  "/JYouPro/imgs");
            if (saveDir.length() != 0) {
                avatarPath = saveDir + "/headimg.jpg";
                curAvatarFilename = avatarPath;
                saveMyBitmap(bitmap, avatarPath);
            }

            if (civUserIcon != null) {
                civUserIcon.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Path of the last saved avatar, read by updateUserAvatarRunnable on its worker thread.
     */
    private String curAvatarFilename;


    /**
     * Login token from the "Token" key. An empty string means guest mode throughout this class,
     * and the value is sent as tid in server requests.
     */
    private String passport = "";

    /**
     * Same worker pattern as the other runnables: the result string travels in a Bundle under
     * "result" to a Handler that runs on the main thread.
     */
    private Runnable updateUserAvatarRunnable = new Runnable() {
        @Override
        public void run() {
            // needed params to upload
            String result = updateUserAvatar(curAvatarFilename);
            // for UI handler
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            updateUserAvatarHandler.sendMessage(msg);
        }
    };

    /**
     * Expects error_code as a JSON string. A numeric value fails the cast, and an empty result
     * fails parsing. Both cases are caught and only printed.
     */
    private Handler updateUserAvatarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i(TAG, "result: " + result);
            try {
                JSONObject json = new JSONObject(result);
                int error_code = Integer.valueOf((String) json.get("error_code"));
                Log.w(TAG, "ble update user avatar result: " + error_code);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 头像上传接口未实现，始终返回空串
     *
     * @param filename
     * @return
     */
    private String updateUserAvatar(String filename) {
        return "";
    }

    /**
     * 0 selects centimetres and kilograms, and 1 selects feet/inches and pounds, per the cases in
     * initHeight and initWeight. initData overwrites the value from the "DistanceUnit" key.
     */
    private int unitMode = Integer.parseInt("0");

    private Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            String result = UserInfoActivity.this.logout();
            // for UI handler
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            logoutHandler.sendMessage(msg);
        }
    };
    /**
     * Opens LoginActivity whatever the result, including the empty string returned on failure.
     * Returning true marks the message as handled.
     */
    Handler logoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String sResult = msg.getData().getString("result");
            Log.i(TAG, "logout result:" + sResult);

            Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            return true;
        }
    });

    /**
     * Posts a JSON envelope with action_cmd "logout", a seq_id and the API version, and a body
     * carrying tid (passport) and vid. Returns the response body, or "" if any step throws.
     */
    private String logout() {
        String r = "";
        HttpClient httpclient = new DefaultHttpClient();
        String url = "http://api.member.example:8081/member";
        HttpPost httppost = new HttpPost(url);

        try {
            JSONObject request = new JSONObject();
            request.put("action_cmd", "logout");
            // seq_id is simply the current epoch milliseconds written as a string.
            request.put("seq_id", "" + System.currentTimeMillis());
            request.put("version", SysUtil.getApiVersion());

            JSONObject body = new JSONObject();
            body.put("tid", passport);
            body.put("vid", SysUtil.getVID());
            request.put("body", body);

            Log.w(TAG, "logout url:" + url);
            httppost.setEntity(new StringEntity(request.toString()));
            HttpResponse httpresponse = httpclient.execute(httppost);
            r = EntityUtils.toString(httpresponse.getEntity());

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return r;
    }

    /**
     * Only logs the server's error_code; it changes no state or UI.
     */
    Handler updateUserInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i(TAG, "result:" + result);
            try {
                JSONObject json = new JSONObject(result);
                int error_code = Integer.valueOf((String) json.get("error_code"));
                Log.w(TAG, "ble login result : " + error_code);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable updateUserInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // needed params to upload
            String result = UserInfoActivity.this.updateUserInfo();
            // for UI handler
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            updateUserInfoHandler.sendMessage(msg);
        }
    };

    /**
     * APP更新用户信息
     *
     * @return
     */
    private String updateUserInfo() {
        bChange = false;
        String r = "";
        HttpClient httpclient = new DefaultHttpClient();
        String url = "http://api.member.example:8081/member";
        HttpPost httppost = new HttpPost(url);

        try {
            JSONObject request = new JSONObject();
            request.put("action_cmd", "user_update");
            request.put("seq_id", "" + System.currentTimeMillis());
            request.put("version", SysUtil.getApiVersion());

            JSONObject body = new JSONObject();
            body.put("tid", passport);
            body.put("uid", uid);
            body.put("vid", SysUtil.getVID());
            // The nickname is URL-encoded as UTF-8 before being placed in JSON; for example "Ann
            // Lee" is sent as "Ann+Lee".
            body.put("name", URLEncoder.encode(iBraceletplusHelper.getRunningData("nickname", ""), "utf-8"));
            body.put("gender", Integer.valueOf(iBraceletplusHelper.getRunningData("Gender", "1")).intValue());
            body.put("height", Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170")));
            body.put("weight", Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60")));
            // StepStride is stored by initHeight as a truncated int string, so Integer.valueOf
            // parses it.
            body.put("stride", Integer.valueOf(iBraceletplusHelper.getRunningData("StepStride", "60")).intValue());
            body.put("birth", iBraceletplusHelper.getRunningData("Birthday", "1990-01-01"));
            request.put("body", body);

            httppost.setEntity(new StringEntity(request.toString()));
            HttpResponse httpresponse = httpclient.execute(httppost);
            r = EntityUtils.toString(httpresponse.getEntity());

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return r;
    }

    //Data Initial
    private void initData() {
        // Both values are read once here. Later changes to "Token" or "DistanceUnit" do not affect
        // this screen until it is recreated.
        passport = iBraceletplusHelper.getRunningData("Token", "");
        unitMode = Integer.valueOf(iBraceletplusHelper.getRunningData("DistanceUnit", "0"));
    }

    /**
     * Keeps whatever initGender set when headimg.jpg is missing or fails to decode.
     */
    private void initAvatar() {
        civUserIcon = (CircleImageView) findViewById(R.id.civUserIcon);
        String sfilename = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
        String filename = sfilename + "/" + "headimg.jpg";
        bAvatar = BitmapFactory.decodeFile(filename);
        if (null != bAvatar) {
            civUserIcon.setImageBitmap(bAvatar);
        }
    }

    /**
     * tvUserName shows the stored username, replaced by "source" whenever source is not "origin".
     */
    private void initName() {
        String username = iBraceletplusHelper.getRunningData("username", "");
        tvUserName.setText(username);

        String source = iBraceletplusHelper.getRunningData("source", "origin");
        if (!source.equals("origin")) {
            tvUserName.setText(source);
        }

        String nickname = iBraceletplusHelper.getRunningData("nickname", "");
        // The text is set before the watcher is added, so loading the stored nickname does not
        // mark the profile as changed.
        etNickName.setText(nickname);
        etNickName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke saves the nickname immediately and marks the profile as changed.
                iBraceletplusHelper.addRunningData("nickname", s.toString());
                bChange = true;
            }
        });
    }

    /**
     * Gender "1" is male and any other stored value is female. The buttons store "1" or "0" and
     * swap the two icons. They replace the avatar only when no saved photo was loaded.
     */
    private void initGender() {
        ivMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMale.setImageResource(R.mipmap.male_selected);
                ivFemale.setImageResource(R.mipmap.female_unselected);
                iBraceletplusHelper.addRunningData("Gender", "1");
                if (bAvatar == null) civUserIcon.setImageResource(R.mipmap.male_selected);
                bChange = true;

            }

        });
        ivFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMale.setImageResource(R.mipmap.male_unselected);
                ivFemale.setImageResource(R.mipmap.female_selected);
                iBraceletplusHelper.addRunningData("Gender", "0");
                if (bAvatar == null) civUserIcon.setImageResource(R.mipmap.female_selected);
                bChange = true;
            }
        });

        int gender = Integer.valueOf(iBraceletplusHelper.getRunningData("Gender", "1"));
        if (gender == 1) {
            civUserIcon.setImageResource(R.mipmap.male_selected);
            ivMale.setImageResource(R.mipmap.male_selected);
            ivFemale.setImageResource(R.mipmap.female_unselected);
        } else {
            civUserIcon.setImageResource(R.mipmap.female_selected);
            ivMale.setImageResource(R.mipmap.male_unselected);
            ivFemale.setImageResource(R.mipmap.female_selected);
        }
    }

    /**
     * Birthday is stored as year-month-day with a zero-padded month and day.
     */
    private void initBirth() {
        final String birth = iBraceletplusHelper.getRunningData("Birthday", "1990-01-01");
        tvBirthday.setText(birth);
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPicker picker = new DialogPicker(UserInfoActivity.this);
                picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                    @Override
                    public void getPicker(int i, int i2, int i3) {
                        String month, day;
                        month = (i2 < 10) ? "0" + i2 : "" + i2;
                        day = (i3 < 10) ? "0" + i3 : "" + i3;
                        // For example, a picker result of (1995, 3, 7) gives "1995-03-07".
                        String sBirth = i + "-" + month + "-" + day;
                        tvBirthday.setText(sBirth);
                        iBraceletplusHelper.addRunningData("Birthday", sBirth);
                        // Calling initBirth again rebinds the click listener, so the next picker
                        // opens on the new date, since birth is captured as a final local.
                        initBirth();
                        bChange = true;

                    }
                });
                picker.showDate(birth);
            }
        });
    }

    /**
     * Height is always stored in centimetres. Each confirm also recomputes StepStride as height
     * times HEIGHT2STRIDE, truncated to an int. Calling initHeight again refreshes the text and
     * rebinds the listener with the new starting value. A unitMode other than 0 or 1 leaves
     * tvHeight unset.
     */
    private void initHeight() {
        float height = Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170"));
        switch (unitMode) {
            case 0://cm
                final String unit = getResources().getString(R.string.height_unit_cm);
                // The stored float is truncated for display, so 175.9 shows as 175.
                tvHeight.setText((int) height + " " + unit);
                final float finalHeight = height;
                tvHeight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogPicker picker = new DialogPicker(UserInfoActivity.this);
                        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                            @Override
                            public void getPicker(int i, int i2, int i3) {
                                tvHeight.setText(i + " " + unit);
                                iBraceletplusHelper.addRunningData("Height", String.valueOf(i));
                                int stride = (int) (i * CommonAttributes.HEIGHT2STRIDE);
                                iBraceletplusHelper.addRunningData("StepStride", String.valueOf(stride));
                                initHeight();
                                bChange = true;
                            }
                        });
                        // The centimetre picker runs from 49 to 250.
                        picker.showNumber(49, 250, (int) finalHeight, unit);
                    }
                });
                break;
            case 1://inch
                float inch = height * CommonAttributes.CM2INCH;
                // The inch total is rounded up before splitting. For example, 68.2 inches becomes
                // 69, which is 5 feet and 9 inches, shown as 5' 9''.
                int tmp = (int) Math.ceil(inch);
                final int ft = tmp / 12;
                final int in = tmp % 12;
                tvHeight.setText(ft + "' " + in + "''");
                tvHeight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogPicker picker = new DialogPicker(UserInfoActivity.this);
                        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                            @Override
                            public void getPicker(int i, int i2, int i3) {
                                // Feet and inches are turned back into total inches and then into
                                // centimetres, stored as a float string.
                                float cm = (i * 12 + i2) / CommonAttributes.CM2INCH;

                                tvHeight.setText(i + "' " + i2 + "''");
                                iBraceletplusHelper.addRunningData("Height", String.valueOf(cm));
                                int stride = (int) (cm * CommonAttributes.HEIGHT2STRIDE);
                                iBraceletplusHelper.addRunningData("StepStride", String.valueOf(stride));
                                initHeight();
                                bChange = true;
                            }
                        });
                        // The feet wheel runs from 1 to 8 and the inches wheel from 0 to 11.
                        picker.showDecimal(1, 8, ft, "'", 0, 11, in, "''");
                    }
                });
                break;
        }
    }

    /**
     * Weight is always stored in kilograms. In imperial mode it is shown as pounds, rounded up;
     * for example, a product of 132.3 displays as 133 lb.
     */
    private void initWeight() {
        float weight = Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));
        String unit = getResources().getString(R.string.weight_unit_kg);
        if (unitMode == 1) {
            weight = (float) Math.ceil(weight * CommonAttributes.KG2LB);
            unit = getResources().getString(R.string.weight_unit_lb);
        }

        tvWeight.setText((int) weight + " " + unit);
        final String finalUnit = unit;
        final float finalWeight = weight;
        tvWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPicker picker = new DialogPicker(UserInfoActivity.this);
                picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                    @Override
                    public void getPicker(int i, int i2, int i3) {
                        tvWeight.setText(i + " " + finalUnit);
                        // An imperial pick is divided by KG2LB so that the store keeps kilograms.
                        float kg = i;
                        if (unitMode == 1) {
                            kg /= CommonAttributes.KG2LB;
                        }
                        iBraceletplusHelper.addRunningData("Weight", String.valueOf(kg));
                        initWeight();
                        bChange = true;
                        // The kilogram value is also sent to the fitness history when that option
                        // is on.
                        updateWeightGoogle(kg);
                    }
                });
                // The pound range is 44 to 500 and the kilogram range is 20 to 227.
                if (unitMode == 1) {
                    picker.showNumber(44, 500, (int) finalWeight, finalUnit);
                } else {
                    picker.showNumber(20, 227, (int) finalWeight, finalUnit);
                }
            }
        });
    }


    /**
     * Rebuilt on each call to updateWeightGoogle, and used to pick the signed-in account for the
     * fitness extension.
     */
    private FitnessOptions fitnessOptions;

    /**
     * Does anything only when "P_ENABLE_GOOGLE_API" is stored as "true". It builds a raw weight
     * DataSet holding one point timestamped now and inserts it through the History client. Success
     * or failure is only logged, and the local weight is already saved either way.
     */
    private void updateWeightGoogle(final float kg) {
        boolean IsEnableGoogle = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
        if (IsEnableGoogle) {


            fitnessOptions =
                    FitnessOptions.builder().accessActivitySessions(FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                            .build();
            final DataSet dataSet = DataSet.create(
                    new DataSource.Builder()
                            .setAppPackageName(getActivity())
                            .setDataType(DataType.TYPE_WEIGHT)
                            .setStreamName("Weight")
                            .setType(DataSource.TYPE_RAW)
                            .build());

            // Create a data point.
            // Add it to the data set.
            final DataPoint dataPoint = dataSet.createDataPoint();
            dataPoint.setTimestamp(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(kg);

            dataSet.add(dataPoint);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // insertData returns a Task and its listeners are called asynchronously. The
                    // thread only starts the call.
                    Fitness.getHistoryClient(UserInfoActivity.this, GoogleSignIn.getAccountForExtension(UserInfoActivity.this, fitnessOptions))
                            .insertData(dataSet)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.i(TAG, "DataSet weight added successfully!");

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.w(TAG, "There was an error adding the weight DataSet");

                                }
                            });
                }
            }).start();
        }

    }

    /**
     * Removes the account and profile keys and deletes the saved headimg.jpg. It then sets member
     * to 0 on the Key stored for mid and saves it. The DistanceUnit and source keys are left in
     * place.
     */
    public void resetLocalUserInfo() {
        iBraceletplusHelper.delRunningData("Token");
        iBraceletplusHelper.delRunningData("userid");
        iBraceletplusHelper.delRunningData("username");
        iBraceletplusHelper.delRunningData("nickname");

        iBraceletplusHelper.delRunningData("Gender");
        iBraceletplusHelper.delRunningData("Height");
        iBraceletplusHelper.delRunningData("Weight");
        iBraceletplusHelper.delRunningData("StepStride");

        iBraceletplusHelper.delRunningData("Birthday");
        iBraceletplusHelper.delRunningData("State");
        iBraceletplusHelper.delRunningData("memberid");
        String saveDir = SysUtil.createSDCardDir(getApplicationContext(),  "/JYouPro/imgs");
        if (saveDir.length() != 0) {
            String avatarPath = saveDir + "/headimg.jpg";
            SysUtil.deleteFile(avatarPath);
        }


        Key key = OrmUtil.getKey(mid);
        key.member = 0;
        OrmUtil.updateObject(key);
    }
}
