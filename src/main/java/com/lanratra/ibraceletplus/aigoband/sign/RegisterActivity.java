/*
 * Registers a new account. The sign-up button validates the typed email and password on the main
 * thread. A worker thread then posts a JSON register request and hands the raw response text back
 * through a Handler, as a Message bundle under "result". The handler parses the response's
 * error_code and toasts the matching message. On code 200 it also records the username and closes
 * the screen. The fields username and password carry the input from the click listener to the
 * worker, and dialogLoading is shown while the request runs and dismissed once the response is
 * handled.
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

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	@BindView(R.id.rlBackground)
	RelativeLayout rlBackground;
	@BindView(R.id.bSignup)
	Button bSignup;

	/**
	 * Written by the click listener on the main thread and read by the worker through runnable;
	 * the handler's success branch reads username again.
	 */
	protected String username, password;
	protected DialogLoading dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ButterKnife.bind(this);

		init();
		initView();
	}

	private void init() {
		bSignup.setOnClickListener(new View.OnClickListener() {        //注册按钮
			@Override
			public void onClick(View v) {
				EditText etAccount = (EditText) findViewById(R.id.etName);
				etAccount.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				EditText etPassword = (EditText) findViewById(R.id.etPassword);
				username = etAccount.getText().toString();
				password = etPassword.getText().toString();

				// The checks run in order and stop at the first failure, each showing its own
				// dialog: blank account, then email format, then password length.
				if (username == null || username.trim().equals("")) {
					setError(getResources().getString(R.string.app_login_username_missed));
				} else {
					String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
					if (!username.matches(strPattern)) {
						setError(getResources().getString(R.string.app_login_username_format_invalid));
					} else {
						// Accepts 6 to 16 characters counted on the untrimmed text, and rejects
						// all-blank input even when it is long enough; "12345" fails with 5
						// characters, "123456" passes.
						if (password == null || password.trim().equals("") || password.length() < 6 || password.length() > 16) {
							setError(getResources().getString(R.string.app_login_password_len_invalid));
						} else {
							// The thread starts before the dialog is created. The handler delivers
							// its result on the main thread only after this click callback
							// returns, so dialogLoading is already set when the handler dismisses
							// it.
							Thread thread = new Thread(runnable);
							thread.start();
							dialogLoading = new DialogLoading(RegisterActivity.this);
							dialogLoading.show();
						}
					}
				}
			}
		});
	}

	private void initView() {
	}

	/**
	 * Shows a modal message whose only button just closes it; used for input errors, so no request
	 * is sent.
	 */
	private void setError(String text) {
		new AlertDialog.Builder(this.getActivity())
				.setMessage(text)
				.setPositiveButton(R.string.action_ok, null)
				.show();
	}

	/**
	 * Builds the request envelope with action_cmd, a seq_id taken from the current time in
	 * milliseconds, the API version, and a body of account, password and device details. It then
	 * posts it and returns the response body as text. Any exception while building, sending or
	 * reading is printed and leaves the result as the empty string, which the handler then fails
	 * to parse.
	 */
	private String register(String strAccount, String strPassword) {
		HttpPost httpPost = new HttpPost("http://api.member-service.example:8081/member-api");
		String resultStr = "";
		JSONObject jSONObject = new JSONObject();
		HttpClient httpClient = new DefaultHttpClient();
		try {
			jSONObject.put("action_cmd", "register");
			jSONObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
			jSONObject.put("version", SysUtil.getApiVersion());
			JSONObject jSONObjectChild = new JSONObject();
			strAccount = URLEncoder.encode(strAccount, "utf-8");
			jSONObjectChild.put("username", strAccount);
			jSONObjectChild.put("pwd", strPassword);
			jSONObjectChild.put("vid", SysUtil.getVID());
			jSONObjectChild.put("phone_id", SysUtil.getPhoneId(RegisterActivity.this));
			jSONObjectChild.put("phone_name", SysUtil.getPhoneName());
			jSONObjectChild.put("phone_os", SysUtil.getPhoneOS(RegisterActivity.this));
			jSONObjectChild.put("app_version", SysUtil.getAppVersion(RegisterActivity.this));
			jSONObjectChild.put("email", strAccount);
			jSONObject.put("body", jSONObjectChild);
			StringEntity se = new StringEntity(jSONObject.toString());
			httpPost.setEntity(se);
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpPost);
			resultStr = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the request succeeded, releasing the connections of the client
			// created for this call.
			httpClient.getConnectionManager().shutdown();
		}
		return resultStr;
	}

	/**
	 * Runs on the worker thread started by the click listener; it passes the result, possibly
	 * empty, to the handler inside a Bundle rather than touching views itself.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			String strResult = register(username, password);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", strResult);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			String cb = b.getString("result");
			Log.i(TAG, "result:" + cb);
			try {
				// An empty or non-JSON result throws JSONException here and takes the generic
				// failure toast.
				JSONObject jobj = new JSONObject(cb);
				Object oErrorCode = jobj.get("error_code");
				// error_code is read as a JSON string; a numeric value makes this cast throw,
				// which the second catch turns into the generic failure toast.
				int nErrorCode = Integer.valueOf((String) oErrorCode);
				String strToastDesc;
				Log.w(TAG, "ble register result : " + nErrorCode);
				switch (nErrorCode) {
					case 200:
						// Only a 200 code stores the username and closes the screen; every other
						// code leaves the form open so the user can edit and retry.
						iBraceletplusHelper.addRunningData("username", username);

						strToastDesc = getString(R.string.app_register_success);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();

						finish();
						break;
					case 40000:
						strToastDesc = getString(R.string.error_40000);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 40001:
						strToastDesc = getString(R.string.error_40001);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 40002:
						strToastDesc = getString(R.string.error_40002);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 40003:
						strToastDesc = getString(R.string.error_40003);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41001:
						strToastDesc = getString(R.string.error_41001);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41002:
						strToastDesc = getString(R.string.error_41002);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41003:
						strToastDesc = getString(R.string.error_41003);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41004:
						strToastDesc = getString(R.string.error_41004);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41005:
						strToastDesc = getString(R.string.error_41005);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41006:
						strToastDesc = getString(R.string.error_41006);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 41007:
						strToastDesc = getString(R.string.error_41007);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 42001:
						strToastDesc = getString(R.string.error_42001);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 42002:
						strToastDesc = getString(R.string.error_42002);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 42003:
						strToastDesc = getString(R.string.error_42003);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 42004:
						strToastDesc = getString(R.string.error_42004);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					case 42005:
						strToastDesc = getString(R.string.error_42005);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
					// Any code not listed above gets the same generic message as a parse failure.
					default:
						strToastDesc = getResources().getString(R.string.app_register_error_499);
						Toast.makeText(RegisterActivity.this, strToastDesc, Toast.LENGTH_LONG).show();
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, getString(R.string.app_register_error_499), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, getString(R.string.app_register_error_499), Toast.LENGTH_LONG).show();
			} finally {
				// Runs after every outcome, including both catch branches, so the loading dialog
				// is dismissed whenever a result arrives.
				dialogLoading.dismiss();
			}

			return true;
		}
	});
}
