/*
 * A password-recovery screen. Clicking the button checks the typed username against an email
 * pattern, starts a background thread that posts a "getback_password" JSON request, and shows a
 * loading dialog. The thread passes the raw response text back through a main-thread Handler. The
 * Handler parses error_code, shows a toast, closes the screen on 200 and always dismisses the
 * dialog. The click listener writes username and the runnable reads it.
 */
package com.lanratra.ibraceletplus.aigoband.sign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
	@BindView(R.id.rlBackground)
	RelativeLayout rlBackground;
	@BindView(R.id.bForget)
	Button bForget;

	protected DialogLoading dl;
	protected String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ButterKnife.bind(this);
		init();
		initView();
	}

	private void init(){
		bForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText etName = (EditText) findViewById(R.id.etName);
				// The input type is applied at click time, not when the layout is set up.
				etName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				username = etName.getText().toString();
				if( username == null || username.trim().equals("")){
					etName.setError(getResources().getString(R.string.app_login_username_missed));
					return;
				}
				// The pattern accepts a local part of letters, digits, underscore, hyphen and dot,
				// then either dotted domain labels ending in a 2–4 letter suffix or a bracketed
				// numeric form.
				if (!username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" +
						".)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					etName.setError(getResources().getString(R.string.app_login_username_format_invalid));
					return;
				}
				// The thread starts before dl is created. The result still arrives only through
				// the main-thread handler, which runs after this click handler returns, so dl is
				// already set by then.
				new Thread(operateRunnable).start();
				dl = new DialogLoading(ForgetPwdActivity.this);
				dl.show();
			}
		});
	}

	private void initView() {
	}

	Runnable operateRunnable = new Runnable() {
		@Override
		public void run() {
			String result = forgetPwd(username);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			String result = message.getData().getString("result");
			Log.i(TAG,"result:"+result);
			try {
				JSONObject rootJson = new JSONObject(result);
				// error_code is cast as a JSON string. A numeric value throws ClassCastException,
				// and that lands in the generic catch with the error toast. An empty response
				// fails in the JSONObject constructor in the same way.
				int error_code = Integer.valueOf((String) rootJson.get("error_code"));
				Log.w(TAG, "ble forget password result : " + error_code);
				if(error_code != 200){
					Toast.makeText(ForgetPwdActivity.this, R.string.app_getback_pwd_error, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(ForgetPwdActivity.this, R.string.app_getback_pwd_success, Toast.LENGTH_LONG).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ForgetPwdActivity.this, R.string.app_getback_pwd_error, Toast.LENGTH_LONG).show();
			} catch (Exception e){
				e.printStackTrace();
				Toast.makeText(ForgetPwdActivity.this, R.string.app_getback_pwd_error, Toast.LENGTH_LONG).show();
			} finally {
				// Dismissing in finally closes the dialog whether parsing succeeds or fails.
				dl.dismiss();
			}

			return true;
		}
	});

	private String forgetPwd(String search) {
		HttpPost post = new HttpPost("http://api.vendor.example:8081/member-service");
		JSONObject root = new JSONObject();
		JSONObject body = null ;
		try {
			root.put("action_cmd", "getback_password");
			// The current time in milliseconds, as text, serves as the sequence id.
			root.put("seq_id", String.valueOf(System.currentTimeMillis()));
			root.put("version", SysUtil.getApiVersion());
			body = new JSONObject();
			// The username is URL-encoded and then placed inside the JSON body.
			body.put("username", URLEncoder.encode(search, "utf-8"));
			body.put("vid", SysUtil.getVID());
			// A device language of "zh" maps to "chs", and every other language maps to "eng".
			String lang = Locale.getDefault().getLanguage().equals("zh")?"chs":"eng";
			body.put("lang", URLEncoder.encode(lang, "utf-8"));

			root.put("body",body);
			Log.w(TAG, "ble forget password request : " + root.toString());
			StringEntity entity = new StringEntity(root.toString());
			post.setEntity(entity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in building or sending the request yields an empty string, which the handler
		// turns into an error toast.
		return "";
	}
}
