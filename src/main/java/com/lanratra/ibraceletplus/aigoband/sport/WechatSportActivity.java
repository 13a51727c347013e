/*
 * Runs the device-authorization screen. It shows the band's MAC, reloads a QR image saved earlier
 * under DCIM, and on the auth button sends an assign request to a cloud endpoint through a shared
 * Volley queue. A successful reply carries a device id, which is converted to bytes and pushed to
 * the band service, and a ticket, which is drawn as a QR code, shown, and saved to the same file.
 * A separate button asks the band for its stored code; the answer arrives later as a broadcast and
 * is shown as hex. The loading dialog opens when a request starts and is dismissed by the
 * callbacks that end it.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.common.BitmapUtils;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.HttpUtil;
import com.lanratra.ibraceletplus.aigoband.util.ImageUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;

import java.io.File;

import org.json.JSONObject;

// 微信Sport
public class WechatSportActivity extends BaseActivity {

    /**
     * Last QR image, either loaded from fileName at start or built from the server ticket.
     * OnClicktvSave writes it out.
     */
    private Bitmap bitmap;
    private DialogLoading dialogLoading;
    /**
     * Stays empty when the DCIM path is empty, which disables saving in OnClicktvSave.
     */
    private String fileName = "";
    /**
     * Created lazily on the worker thread in createQrcode and stopped in onDestroy, so both
     * accesses are synchronized on the activity.
     */
    private RequestQueue requestQueue;

    @BindView(R.id.tvMac)
    TextView tvMac;
    @BindView(R.id.tvDevice)
    TextView tvDevice;
    @BindView(R.id.ivCode)
    ImageView ivCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sport);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
        synchronized (this) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
        }
    }

    /**
     * Called from the worker thread started by OnClickbAuth, which must not touch views directly.
     * It also closes the loading dialog opened before that thread started.
     */
    private void showToastOnUi(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogLoading.dismiss();
                Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView() {
        dialogLoading = new DialogLoading(getActivity());
    }

    private void initData() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens only for the device-code reply that OnClickivDevice triggers.
        intentFilter.addAction("keepfitACTION_NOTIFY_GET_DEVICE_CODE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        macid = getMacid();
        tvMac.setText("MAC " + macid);

        String sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        if (sdcard.length() != 0) {
            // Builds one file per band. For example, a macid of A1:B2 gives
            // <DCIM>/A1B2_wechat.png, and an earlier save of that file is shown at once.
            fileName = sdcard + File.separator + macid.replace(":", "") + "_wechat.png";
            // decodeFile returns null when the file does not exist yet, and ivCode is then left
            // unchanged.
            bitmap = BitmapFactory.decodeFile(fileName);
            if (bitmap != null) {
                ivCode.setImageBitmap(bitmap);
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "keepfitACTION_NOTIFY_GET_DEVICE_CODE":
                    dialogLoading.dismiss();
                    // Expects at least 14 bytes. Each is printed as two lowercase hex digits,
                    // giving a 28-character string.
                    byte[] bytes = intent.getByteArrayExtra("bytes");
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; i < 14; i++) {
                        byte aByte = bytes[i];
                        // Prefixing 0 and keeping the last two characters pads small values and
                        // trims sign extension. For example, 5 gives "05", and -128, printed as
                        // ffffff80, gives "80".
                        String stringBuilder = "0" + Integer.toHexString(aByte);
                        stringBuilder = stringBuilder.substring(stringBuilder.length() - 2);
                        s.append(stringBuilder.toLowerCase());
                    }
                    tvDevice.setText("Device " + s);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(macid)
                            .setMessage(s.toString())
                            .setPositiveButton(R.string.action_ok, null)
                            .show();
                    break;
            }
        }
    };

    @OnClick(R.id.bAuth)
    void OnClickbAuth() {
        dialogLoading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Force 0 makes the first request. The server's existflag then decides whether
                // retryQrcode offers a forced one.
                createQrcode("0");
            }
        }).start();
    }

    private void createQrcode(final String force) {
        // These checks run on the worker thread and report through showToastOnUi. They return
        // before any network request is built.
        try {
            if (!HttpUtil.isNetworkConnected(getActivity())) {
                showToastOnUi(getString(R.string.permission_network));
                return;
            }

            if (DupMainActivity.mService == null || !DupMainActivity.mService.isConnectBt()) {
                showToastOnUi(getString(R.string.state_disconnected));
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        JSONObject param = new JSONObject();
        try {
            param.put("action_cmd", "assign_wxdevice");
            // seq_id uses the current time in milliseconds as a per-request sequence value.
            param.put("seq_id", String.valueOf(System.currentTimeMillis()));
            param.put("version", SysUtil.getApiVersion());

            JSONObject body = new JSONObject();
            body.put("vid", SysUtil.getVID());
            body.put("macid", macid);
            body.put("product_id", "51233");
            body.put("force", force);

            param.put("body", body);

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestQueue queue;
        // The queue is created once and shared across repeated auth attempts. The lock matches the
        // one in onDestroy.
        synchronized (this) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            queue = requestQueue;
        }
        String url = "http://api.bandcloud.example:8081/ronaldo-gearcenter";
        Log.i(TAG, "url " + url);
        Log.i(TAG, "param " + param.toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "onResponse " + response.toString());

                // Volley delivers this listener on the main thread, so views and Toasts are used
                // directly here.
                dialogLoading.dismiss();
                if (response.has("error_code")) {
                    try {
                        int code = response.getInt("error_code");
                        // error_code 200 marks success. Any other code is shown with the
                        // wechat_error text, and a reply without error_code counts as an
                        // authorization failure.
                        if (code == 200) {
                            JSONObject body = response.getJSONObject("body");
                            String deviceid = body.getString("deviceid");
                            String qrTicket = body.getString("qrticket");
                            String existflag = body.getString("existflag");

                            // Drops the first three characters and all underscores, then packs
                            // each pair of hex digits into one byte. For example, "0a1b2c" gives
                            // 0x0a, 0x1b and 0x2c plus a trailing zero, because the array holds
                            // length / 2 + 1 bytes; an odd final digit is skipped.
                            String deviceid2 = deviceid.substring(3);
                            deviceid2 = deviceid2.replace("_", "");
                            Log.i(TAG, "setDeviceCode " + deviceid2);
                            byte[] bytes = new byte[deviceid2.length() / 2 + 1];
                            for (int i = 0; i < deviceid2.length(); i++) {
                                if (i % 2 == 1) {
                                    bytes[i / 2] = (byte) Integer.parseInt(deviceid2.substring(i - 1, i + 1), 16);
                                }
                            }
                            DupMainActivity.mService.setDeviceCode(bytes);

                            // bitmap is set here, before OnClicktvSave runs below, so the new QR
                            // code is the one that gets saved.
                            bitmap = BitmapUtils.create2DCode(qrTicket);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivCode.setImageBitmap(bitmap);

                                    // Only the first, unforced attempt asks about an existing
                                    // device, so a forced retry cannot prompt again.
                                    if (existflag.equals("1") && force.equals("0")) {
                                        retryQrcode();
                                    }
                                }
                            });
                            OnClicktvSave();

                        } else {
                            Toast.makeText(getActivity(), code + " " + getString(R.string.wechat_error), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.wechat_auth_fail, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse " + error.getLocalizedMessage());
                dialogLoading.dismiss();
                Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(jsonRequest);
    }

    @OnClick(R.id.tvSave)
    void OnClicktvSave() {
        // Nothing is saved when no DCIM path was found or no QR image exists yet.
        if (fileName.length() != 0 && bitmap != null) {
            // Draws the code over a white ARGB_8888 canvas so that transparent pixels become white
            // in the saved file.
            final Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            ImageUtil.saveBitmap(b, fileName);
            // The media scan broadcast makes the new file visible to media browsers.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(fileName)));
            sendBroadcast(intent);
            Toast.makeText(getActivity(), fileName, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.ivDevice)
    void OnClickivDevice() {
        if (DupMainActivity.mService == null) {
            Toast.makeText(getActivity(), getString(R.string.state_disconnected), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The code arrives asynchronously in broadcastReceiver, which dismisses the loading
            // dialog shown here.
            DupMainActivity.mService.getDeviceCode();
            dialogLoading.show();
        } catch (RemoteException e) {
            e.printStackTrace();
            dialogLoading.dismiss();
        }
    }

    private void retryQrcode() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wechat_retry)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogLoading.show();
                        // Repeats the request with force 1 once the user confirms. The loading
                        // dialog is reopened because onResponse dismissed it.
                        createQrcode("1");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
