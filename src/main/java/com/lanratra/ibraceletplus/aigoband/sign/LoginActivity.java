/*
 * Runs the login screen: it gates each action behind a privacy checkbox, sends the entered
 * credentials to a member service on a worker thread, and turns the reply into either a stored
 * session and a jump to DupMainActivity or an error toast. A login click copies the fields into
 * username and password, starts runnable and shows dialogLoading. runnable calls login() and posts
 * the raw reply to handler, which runs on the main thread, dismisses the dialog and switches on
 * error_code. onCreate binds views before init(), which attaches the button listener and creates
 * the dialog.
 */
package com.lanratra.ibraceletplus.aigoband.sign;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HtmlContentActivity;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.rlBackground)
    RelativeLayout rlBackground;

    @BindView(R.id.llAgreementPrivacy)
    LinearLayout llAgreementPrivacy;

    @BindView(R.id.cbConfirm)
    CheckBox cbConfirm;

    /**
     * Defaults to false, so every gated handler (login, skip, forget, sign-up and the two icon
     * handlers) proceeds without looking at cbConfirm. Because the field is protected, a subclass
     * can switch the gate on.
     */
    protected boolean bNeedConfirm = false;


    /**
     * Written by the login click on the main thread and read by the worker in runnable. init()
     * first fills username from running data, but each click replaces it with the field text.
     */
    protected String username;
    protected String password;

    @BindView(R.id.bLogin)
    Button bLogin;
    /**
     * Created at the end of init(), shown right after the worker thread starts, and dismissed by
     * handler when the reply arrives.
     */
    private DialogLoading dialogLoading;

    // Handles the server response of a login request on the UI thread
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissing before parsing closes the spinner on every reply, including the empty
            // string a failed request produces. The call in finally repeats it.
            dialogLoading.dismiss();

            Bundle data = msg.getData();
            String result = data.getString("result");

            // Only the length is logged, not the reply body; a null result logs 0.
            Log.i(TAG, "result length " + (result == null ? 0 : result.length()));

            try {
                // login() returns "" when the request fails, and parsing "" throws, so a failed
                // request reaches the catch and shows the generic app_login_error_499 toast.
                JSONObject jsonObject = new JSONObject(result);
                // error_code must arrive as a JSON string. {"error_code":"200"} casts to "200" and
                // parses to 200, while a bare number 200 fails the String cast and falls to the
                // catch.
                int error_code = Integer.valueOf((String) jsonObject.get("error_code"));
                switch (error_code) {
                    case 200:
                        // Success also needs a body object whose tid and memberid are strings. A
                        // missing or non-string value throws here and is reported as the generic
                        // error even though the code was 200.
                        String tid = (String) jsonObject.getJSONObject("body").get("tid");
                        String memberid = (String) jsonObject.getJSONObject("body").get("memberid");

                        // The username, token and member id go into running data, but only
                        // memberid is also written to sharedPreferences.
                        iBraceletplusHelper.addRunningData("username", username);
                        iBraceletplusHelper.addRunningData("Token", tid);
                        iBraceletplusHelper.addRunningData("memberid", memberid);

                        sharedPreferences.put("memberid", memberid);

                        Toast.makeText(LoginActivity.this, R.string.app_login_success, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LoginActivity.this, DupMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // finish() after starting the main screen removes the login screen from
                        // the back stack, so Back does not return to it.
                        startActivity(intent);
                        finish();
                        break;
                    case 40000:
                        Toast.makeText(LoginActivity.this, R.string.error_40000, Toast.LENGTH_LONG).show();
                        break;
                    case 40001:
                        Toast.makeText(LoginActivity.this, R.string.error_40001, Toast.LENGTH_LONG).show();
                        break;
                    case 40002:
                        Toast.makeText(LoginActivity.this, R.string.error_40002, Toast.LENGTH_LONG).show();
                        break;
                    case 40003:
                        Toast.makeText(LoginActivity.this, R.string.error_40003, Toast.LENGTH_LONG).show();
                        break;
                    case 41001:
                        Toast.makeText(LoginActivity.this, R.string.error_41001, Toast.LENGTH_LONG).show();
                        break;
                    case 41002:
                        Toast.makeText(LoginActivity.this, R.string.error_41002, Toast.LENGTH_LONG).show();
                        break;
                    case 41003:
                        Toast.makeText(LoginActivity.this, R.string.error_41003, Toast.LENGTH_LONG).show();
                        break;
                    case 41004:
                        Toast.makeText(LoginActivity.this, R.string.error_41004, Toast.LENGTH_LONG).show();
                        break;
                    case 41005:
                        Toast.makeText(LoginActivity.this, R.string.error_41005, Toast.LENGTH_LONG).show();
                        break;
                    case 41006:
                        Toast.makeText(LoginActivity.this, R.string.error_41006, Toast.LENGTH_LONG).show();
                        break;
                    case 41007:
                        Toast.makeText(LoginActivity.this, R.string.error_41007, Toast.LENGTH_LONG).show();
                        break;

                    case 42001:
                        Toast.makeText(LoginActivity.this, R.string.error_42001, Toast.LENGTH_LONG).show();
                        break;
                    case 42002:
                        Toast.makeText(LoginActivity.this, R.string.error_42002, Toast.LENGTH_LONG).show();
                        break;
                    case 42003:
                        Toast.makeText(LoginActivity.this, R.string.error_42003, Toast.LENGTH_LONG).show();
                        break;
                    case 42004:
                        Toast.makeText(LoginActivity.this, R.string.error_42004, Toast.LENGTH_LONG).show();
                        break;
                    case 42005:
                        Toast.makeText(LoginActivity.this, R.string.error_42005, Toast.LENGTH_LONG).show();
                        break;
                    // Codes without their own case share the message that parse failures also get.
                    default:
                        Toast.makeText(LoginActivity.this, R.string.app_login_error_499, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, R.string.app_login_error_499, Toast.LENGTH_LONG).show();
            } finally {
                dialogLoading.dismiss();
            }
            return true;
        }
    });

    /**
     * Runs on the thread started by the login click. login() blocks on the network, and its reply,
     * possibly "", reaches the main thread in the message bundle that handler reads under
     * "result".
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            String result = login(username, password);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };

    /**
     * Defaults that runnable3 passes to login3.
     */
    private String nickName = "";
    private String userIcon = "";
    private int gender = 1;

    private Runnable runnable3 = new Runnable() {
        @Override
        public void run() {

            // The password field is passed in login3's source position. The reply goes through
            // handler exactly as a normal login reply does.
            String result = login3(username, password, nickName, userIcon);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, and bind must come before init() and
        // initView(), because they read the bound bLogin and rlBackground.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(){
        ViewUtil.translate(getActivity(),rlBackground);
    }

    /**
     * Agree checks cbConfirm and reject unchecks it, so this dialog is the second way to satisfy
     * the gate. The two links inside open the HTML pages without dismissing the dialog.
     */
    private void showPrivacyDialog() {
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.dialog_privacy_choose, null);
        TextView tvAgreement = view.findViewById(R.id.tvAgreement);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement();
            }
        });

        TextView tvPrivacy = view.findViewById(R.id.tvPrivacy);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }
        });
        new AlertDialog.Builder(this).setView(view).setTitle(R.string.user_agreement_privacy_title).setPositiveButton(getString(R.string.user_agreement_privacy_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cbConfirm.setChecked(true);
            }
        }).setNegativeButton(getResources().getString(R.string.user_agreement_privacy_reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cbConfirm.setChecked(false);
            }
        }).create().show();

    }

    @OnClick(R.id.tvSkip)
    void tvSkipOnClick(View view) {

        // Same gate as every other action: the checkbox only matters while bNeedConfirm is true.
        boolean passPrivacy = cbConfirm.isChecked();
        if (bNeedConfirm) {
            if (!passPrivacy) {
                showNeedPrivacyConfirm();
                return;
            }
        }
        // Marks first run done and privacy accepted, stored as the strings "false" and "true". The
        // main screen is then opened without finishing this one, so Back returns here.
        iBraceletplusHelper.addRunningData("bFirst",String.valueOf(false));
        iBraceletplusHelper.addRunningData("bPrivacyConfirm", String.valueOf(true));
        Intent intent = new Intent(LoginActivity.this,DupMainActivity.class);
        startActivity(intent);
    }

    private void showNeedPrivacyConfirm() {
        // Shows the requirement in a toast, then offers the dialog in which the user can accept.
        Toast.makeText(this, R.string.user_agreement_privacy_info_need_confirm, Toast.LENGTH_LONG).show();
        showPrivacyDialog();
    }

    @OnClick(R.id.tvForget)
    void tvForgetOnClick(View view) {

        boolean passPrivacy = cbConfirm.isChecked();
        if (bNeedConfirm) {
            if (!passPrivacy) {
                showNeedPrivacyConfirm();
                return;
            }
        }
        Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tvSignup)
    void tvSignupOnClick(View view) {

        boolean passPrivacy = cbConfirm.isChecked();
        if (bNeedConfirm) {
            if (!passPrivacy) {
                showNeedPrivacyConfirm();
                return;
            }
        }
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tvAgreement)
    void tvAgreementOnClick(View view) {
        showAgreement();
    }

    private void showAgreement() {
        // HtmlContentActivity gets the page to show through the title_name extra: "user_agreement"
        // here, "user_privacy" in showPrivacy().
        Intent intent = new Intent(getActivity(), HtmlContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title_name", "user_agreement");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.tvPrivacy)
    void tvPrivacyOnClick(View view) {
        showPrivacy();
    }

    private void showPrivacy() {
        Intent intent = new Intent(getActivity(), HtmlContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title_name", "user_privacy");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void init() {

        // Prefills username from running data with "" as the default. The click listener
        // overwrites it before any request is sent.
        username = iBraceletplusHelper.getRunningData("username", "");

        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean passPrivacy = cbConfirm.isChecked();
                if (bNeedConfirm) {
                    if (!passPrivacy) {
                        showNeedPrivacyConfirm();
                        return;
                    }
                }

                final EditText etName = (EditText) findViewById(R.id.etName);
                // The input type is set inside the click, not at setup, so it only applies from
                // the first press on.
                etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                EditText etPassword = (EditText) findViewById(R.id.etPassword);
                username = etName.getText().toString();
                password = etPassword.getText().toString();

                // getText().toString() does not return null, so only the trim checks matter here.
                // "   " counts as empty and sets an inline error without sending anything. A blank
                // password gets the length message.
                if (username == null || username.trim().equals("")) {
                    etName.setError(getResources().getString(R.string.app_login_username_missed));
                    return;
                } else if (password == null || password.trim().equals("")) {
                    etPassword.setError(getResources().getString(R.string.app_login_password_len_invalid));
                    return;
                }
                //login confirm true
                iBraceletplusHelper.addRunningData("bPrivacyConfirm", String.valueOf(true));

                // The thread starts before show(), but handler runs on the main thread, which is
                // still inside this click. The reply therefore cannot be handled, and the dialog
                // dismissed, before show() has run.
                new Thread(runnable).start();
                dialogLoading.show();
            }
        });

        // Created last. Clicks cannot arrive before onCreate returns, so dialogLoading exists
        // before the listener above can use it.
        dialogLoading = new DialogLoading(this);
    }

    /**
     * Builds an envelope of action_cmd, seq_id and version with the credentials and device details
     * under body, posts it, and returns the reply text. Any exception leaves "", which handler
     * reports as the generic error.
     */
    private String login(String username, String password) {
        String result = "";
        HttpPost httpPost = new HttpPost("http://api.service.example:8081/ronaldo-member");
        HttpClient httpClient = new DefaultHttpClient();
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action_cmd", "login");
            // seq_id is the current epoch time in milliseconds as a string, and it is the only
            // part of the request that gets logged.
            jsonParam.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonParam.put("version", SysUtil.getApiVersion());

            JSONObject jsonBody = new JSONObject();
            // The username is URL-encoded in UTF-8, so "a b@c" is sent as "a+b%40c". The password
            // is sent as the output of SysUtil.calcPasswordMd5.
            jsonBody.put("username", URLEncoder.encode(username, "utf-8"));
            jsonBody.put("pwd", SysUtil.calcPasswordMd5(password));
            jsonBody.put("vid", SysUtil.getVID());
            jsonBody.put("phone_id", SysUtil.getPhoneId(LoginActivity.this));
            jsonBody.put("phone_name", SysUtil.getPhoneName());
            jsonBody.put("phone_os", SysUtil.getPhoneOS(LoginActivity.this));
            jsonBody.put("app_version", SysUtil.getAppVersion(LoginActivity.this));
            jsonBody.put("nation", SysUtil.getNationName(LoginActivity.this));
            jsonParam.put("body", jsonBody);

            Log.i(TAG,"login url http://api.service.example:8081/ronaldo-member");
            Log.i(TAG,"login seq_id "+jsonParam.optString("seq_id"));

            StringEntity entity = new StringEntity(jsonParam.toString());
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity resEntity = httpResponse.getEntity();
            result = EntityUtils.toString(resEntity);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections
            // after success and failure alike.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    @OnClick(R.id.ivQq)
    public void OnClickivQq() {
        // Only the privacy gate runs here. Once the gate passes, the method returns without doing
        // anything more.
        boolean passPrivacy = cbConfirm.isChecked();
        if (bNeedConfirm)
            if (!passPrivacy) {
                showNeedPrivacyConfirm();
                return;
            }
    }

    @OnClick(R.id.ivWechat)
    public void OnClickivWechat() {
        // Same gate-only behaviour as OnClickivQq.
        boolean passPrivacy = cbConfirm.isChecked();
        if (bNeedConfirm)
            if (!passPrivacy) {
                showNeedPrivacyConfirm();
                return;
            }
    }

    private void showUser(String name) {
    }

    /**
     * Sends a register_login envelope shaped like login()'s, adding nickname (URL-encoded),
     * headimg (as given) and source. Returns the reply text, or "" on any exception.
     */
    private String login3(String username, String source, String nickName, String userIcon) {
        String result = "";
        HttpPost httpPost = new HttpPost("http://api.service.example:8081/ronaldo-member");
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("action_cmd", "register_login");
            jsonParam.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonParam.put("version", SysUtil.getApiVersion());

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("username", URLEncoder.encode(username, "utf-8"));
            jsonBody.put("pwd", "123456");
            jsonBody.put("nickname", URLEncoder.encode(nickName, "utf-8"));
            jsonBody.put("headimg", userIcon);
            jsonBody.put("vid", SysUtil.getVID());
            jsonBody.put("phone_id", SysUtil.getPhoneId(this));
            jsonBody.put("phone_name", SysUtil.getPhoneName());
            jsonBody.put("phone_os", SysUtil.getPhoneOS(this));
            jsonBody.put("app_version", SysUtil.getAppVersion(this));
            jsonBody.put("nation", SysUtil.getNationName(this));

            jsonBody.put("source", source);
            jsonParam.put("body", jsonBody);

            StringEntity entity = new StringEntity(jsonParam.toString());

            Log.i(TAG,"url http://api.service.example:8081/ronaldo-member");
            // Unlike login(), this logs the whole request JSON.
            Log.i(TAG,"param "+jsonParam.toString());

            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity resEntity = httpResponse.getEntity();
            result = EntityUtils.toString(resEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }
}
