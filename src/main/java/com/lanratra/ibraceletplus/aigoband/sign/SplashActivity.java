/*
 * Opens the app once the database helper is ready. A second after creation, a worker polls for the
 * helper, and on success the main thread asks mHandler to start the home screen. mHandler starts
 * whichever screen the message names and then finishes the splash in every case.
 */
package com.lanratra.ibraceletplus.aigoband.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaeger.library.StatusBarUtil;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;

public class SplashActivity extends BaseActivity
{

	boolean isFirstIn = false;


	private static final int GO_HOME = 1000;
	private static final int GO_LOGIN = 1001;

	private static final long SPLASH_DELAY_MILLIS = 100;

	/**
	 * Codes other than the two listed start nothing but still finish the splash; in this file only
	 * GO_HOME is sent.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case GO_HOME:
					startActivity(new Intent(SplashActivity.this, DupMainActivity.class));
					break;
				case GO_LOGIN:
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					break;
			}
			finish();
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { // task already running and brought to front: skip the splash
			finish();
			return;
		}

		setContentView(R.layout.activity_splash);
		StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.silver), 0);  //Set StatusBar colour

		init();
	}

	private void init() {
		new Handler().postDelayed(() -> {

			new Thread(() -> {
				try {

					int retCount = 0;
					// Up to 10 attempts 300 ms apart, so at most about 3 seconds of waiting; if
					// the helper is already set the loop never sleeps.
					while (iBraceletplusHelper == null && retCount < 10) {
						saveLog("Retry " + retCount + ": DB not initialized");
						Thread.sleep(300);
						iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
						retCount++;
					}

					// Hands the outcome back to the main looper; on failure the splash simply
					// closes without opening any screen.
					new Handler(Looper.getMainLooper()).post(() -> {
						if (iBraceletplusHelper != null) {
							saveLog("Database init success.");

							mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
						} else {
							saveLog("Database init FAILED after retries");
							finish();
						}
					});
				} catch (InterruptedException e) {
					// Restores the interrupt flag; no message is sent, so the splash stays open.
					Thread.currentThread().interrupt();
					saveLog("Init thread interrupted");
				}
			}).start();

		}, 1000);

		// Logged immediately, before the delayed check has run.
		saveLog("check database init state after 1000 ms.");
	}
}
