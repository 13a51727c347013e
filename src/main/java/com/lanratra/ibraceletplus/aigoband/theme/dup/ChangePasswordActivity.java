/*
 * Changes the account password through a server request. The click handler checks the new
 * password's length and confirmation on the UI thread, runs changePwd on a worker thread, and
 * passes the reply back through a Handler that shows a toast for the outcome. changePwd posts a
 * JSON request carrying both passwords after SysUtil.calcPasswordMd5 and returns the raw response
 * text, or an empty string on any failure. loadingDialog is built in onCreate, shown before the
 * worker starts and dismissed on every reply path.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.HttpUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity{

    @BindView(R.id.etOldPwd)
    EditText etOldPwd;
    @BindView(R.id.etNewPwd)
    EditText etNewPwd;
    @BindView(R.id.etNewPwd2)
    EditText etNewPwd2;

    /**
     * Created once in initData, so every click reuses the same dialog instance.
     */
    private DialogLoading loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initData();
    }

    private void initData(){
        loadingDialog = new DialogLoading(this);
    }

    @OnClick(R.id.bChange)
    void OnClickbChange(){
        // The old password is read as typed and has no local check; only the new one is validated
        // below.
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        String newPwd2 = etNewPwd2.getText().toString();

        // The length bounds use the untrimmed text. Eight spaces pass the bounds but fail the trim
        // check, and "abc12" (5 chars) is too short; both cases show the same 6-to-16 message.
        if(newPwd.trim().equals("") || newPwd.length() < 6 || newPwd.length() > 16)
        {
            Toast.makeText(this, String.format(getResources().getString(R.string.app_login_password_len_invalid), 6, 16), Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs only after the length check, so a too-short password that also differs from the
        // confirmation reports the length error.
        if(!newPwd.equals(newPwd2))
        {
            Toast.makeText(this, R.string.app_change_password_error_new_pwd_unmatch, Toast.LENGTH_SHORT).show();
            return;
        }

        // With no network nothing is sent and the dialog never appears.
        if(!HttpUtil.isNetworkConnected(this)){
            Toast.makeText(this, R.string.state_disconnected, Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();

            // The Handler binds to the looper of the thread running the click, which is the UI
            // thread, so the callback may show toasts and dismiss the dialog.
            final Handler changePwdHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String result = msg.getData().getString("result");
                    Log.i(TAG, "result:" + result);

                    try {
                        JSONObject json = new JSONObject(result);
                        // error_code must arrive as a JSON string, because a numeric value fails
                        // the cast. An empty result from changePwd makes the JSONObject
                        // constructor throw. Both cases end in the catch with the generic message.
                        int error_code = Integer.valueOf((String)json.get("error_code"));
                        // 200 means success; each listed code shows its same-numbered error string
                        // as a long toast; any other code shows the generic message.
                        switch (error_code){
                            case 200:
                                Toast.makeText(ChangePasswordActivity.this, R.string.app_change_password_success, Toast.LENGTH_SHORT).show();
                                break;
                            case 40000:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_40000, Toast.LENGTH_LONG).show();
                                break;
                            case 40001:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_40001, Toast.LENGTH_LONG).show();
                                break;
                            case 40002:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_40002, Toast.LENGTH_LONG).show();
                                break;
                            case 40003:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_40003, Toast.LENGTH_LONG).show();
                                break;
                            case 41001:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41001, Toast.LENGTH_LONG).show();
                                break;
                            case 41002:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41002, Toast.LENGTH_LONG).show();
                                break;
                            case 41003:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41003, Toast.LENGTH_LONG).show();
                                break;
                            case 41004:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41004, Toast.LENGTH_LONG).show();
                                break;
                            case 41005:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41005, Toast.LENGTH_LONG).show();
                                break;
                            case 41006:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41006, Toast.LENGTH_LONG).show();
                                break;
                            case 41007:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_41007, Toast.LENGTH_LONG).show();
                                break;
                            case 42001:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_42001, Toast.LENGTH_LONG).show();
                                break;
                            case 42002:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_42002, Toast.LENGTH_LONG).show();
                                break;
                            case 42003:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_42003, Toast.LENGTH_LONG).show();
                                break;
                            case 42004:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_42004, Toast.LENGTH_LONG).show();
                                break;
                            case 42005:
                                Toast.makeText(ChangePasswordActivity.this, R.string.error_42005, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(ChangePasswordActivity.this, R.string.app_change_password_error_499, Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChangePasswordActivity.this, R.string.app_change_password_error_499, Toast.LENGTH_SHORT).show();
                    }

                    // Sits after both the switch and the catch, so the dialog closes whatever the
                    // reply was.
                    loadingDialog.dismiss();
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }
            });

            // Android rejects network calls on the main thread, so the request runs here; the
            // reply returns in the message bundle under the key "result".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result =  changePwd(oldPwd, newPwd);
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("result", result);
                    msg.setData(data);
                    changePwdHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Builds root fields action_cmd, seq_id and version plus a body with tid, vid and both
     * transformed passwords, then posts it. It returns the response body as text whatever the HTTP
     * status. Any exception yields an empty string, which the handler treats as a parse failure.
     */
    private String changePwd(final String oldPassword, final String newPassword){
        HttpPost httppost = new HttpPost("http://api.example:8081/member-service");
        JSONObject jsonRoot = new JSONObject();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            jsonRoot.put("action_cmd", "change_password");
            // The current time in milliseconds as a decimal string, so two requests in the same
            // millisecond share a value.
            jsonRoot.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonRoot.put("version", SysUtil.getApiVersion());
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("tid", tid);
            jsonBody.put("vid", SysUtil.getVID());
            jsonBody.put("old_password", SysUtil.calcPasswordMd5(oldPassword));
            jsonBody.put("new_password", SysUtil.calcPasswordMd5(newPassword));
            jsonRoot.put("body", jsonBody);
            // Only the command name is logged, not the body holding the password hashes.
            Log.w(TAG, "ble change password request : " + jsonRoot.optString("action_cmd"));
            httppost.setEntity(new StringEntity(jsonRoot.toString()));
            HttpResponse httpResponse = httpClient.execute(httppost);
            return EntityUtils.toString(httpResponse.getEntity());
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }finally {
            // Runs on success and failure alike, after the body has already been read into a
            // string.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
