/*
 * Sends a custom watch-face wallpaper image to the connected band and shows a preview of how it
 * will look. Setup reads the image path and layout choices from the launching Intent, sizes and
 * decorates the preview, registers one receiver and, in automatic mode, starts at once. Each stage
 * then moves on by broadcasting a "keepfit..." action that the same receiver handles, often after
 * a Handler delay. The stages are: resolve the device, connect with a 25-second timeout, configure
 * the transfer, then step bluetoothManager on each GATT update. Success or error resets the
 * manager, clears the OTA_MODE preference and ends the screen through a dialog.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.DownloadFile;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OtaWallpaperActivity extends BaseActivity {

	@BindView(R.id.tvMessage)
	TextView tvMessage;
	@BindView(R.id.pbOta)
	ProgressBar pbOta;
	@BindView(R.id.tvDeviceVersion)
	TextView tvDeviceVersion;
	@BindView(R.id.tvServerVersion)
	TextView tvServerVersion;

	/**
	 * Round preview, shown for shape 0 and for any unknown shape; ivWallpaper is the rectangular
	 * one, sized to the watch's aspect ratio.
	 */
	CircleImageView civWallpaper;
	ImageView ivWallpaper;

	ImageView ivWallpaperTop;
	ImageView ivWallpaperTime;
	ImageView ivWallpaperBottom;
	RelativeLayout rlWallpaperPanel;

	@BindView(R.id.bCheck)
	Button bCheck;

	private BluetoothGatt gatt;

	/**
	 * Set to a SuotaManager in initData; the transfer file, pin settings, step processing, reboot,
	 * disconnect and reset all go through it.
	 */
	public BluetoothManager bluetoothManager = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Device chosen for the transfer, set from the band's saved address or by the scan callback.
	 * startOtaService and the connection-state case check it, and it is set back to null after
	 * success or error, so the disconnect that follows is not reported as an error.
	 */
	private BluetoothDevice bd = null;

	private boolean bUpgrade = false;
	private String filename = "";
	/**
	 * Local image path from the "newFilename" extra, loaded into both previews; it stays empty if
	 * initData returned early because Bluetooth is unavailable.
	 */
	private String imageurl = "";
	private String dialname = "";

	private Runnable stopLeDeviceRunnable = null;
	private Handler scanLeDeviceHandler = null;

	private Runnable stopConnectDeviceRunnable = null;
	private Handler connectLeDeviceHandler = null;

	private DialogLoading dl;
	/**
	 * Never reassigned, so the transfer always starts from initView, the back arrow is hidden and
	 * onKeyDown swallows Back.
	 */
	private boolean bAuto = true;

	/**
	 * Layout extras: timePos picks the clock panel's corner (0 to 3). The two content values pick
	 * the icon above and below the clock: 0 hides it, and 1 to 4 show wallpaper_date,
	 * wallpaper_sleep, wallpaper_hr or wallpaper_step. fontColor tints all three panel images.
	 */
	private int timePos = 0;
	private int timeAboveContent = 0;
	private int timeBelowContent = 0;
	private int fontColor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ota_wallpaper);
		// Keeps the display awake for the whole transfer; onDestroy clears the flag.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		rlWallpaperPanel = findViewById(R.id.rlWallpaperPanel);
		ivWallpaperTop = findViewById(R.id.ivWallpaperTop);
		ivWallpaperTime = findViewById(R.id.ivWallpaperTime);
		ivWallpaperBottom = findViewById(R.id.ivWallpaperBottom);

		// initData must run first, because it creates bluetoothManager and the handlers and reads
		// the extras that initView lays out.
		initData();
		initView();
	}

	/**
	 * Requests image-read permission with the permission name that fits the API level, creates the
	 * transfer manager and both timeout handlers, then reads the Intent extras.
	 */
	private void initData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			CheckUtil.checkPermission(getActivity(), "", Manifest.permission.READ_MEDIA_IMAGES, 0);
		} else {
			CheckUtil.checkPermission(getActivity(), "", Manifest.permission.READ_EXTERNAL_STORAGE, 0);
		}
		PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
		bluetoothManager = new SuotaManager(this);

		// Create a Handler to stop scanning after 10 seconds.
		scanLeDeviceHandler = new Handler();
		connectLeDeviceHandler = new Handler();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			Toast.makeText(getApplicationContext(), R.string.app_device_unavailable, Toast.LENGTH_SHORT).show();
			// Returning here leaves imageurl, timePos, the content values and fontColor at their
			// field defaults, since they are only read below.
			return;
		}

		// Ensures Bluetooth is enabled on the device. If Bluetooth is not currently
		// enabled,
		// fire an intent to display a dialog asking the user to grant permission to
		// enable it.
		filename = getIntent().getStringExtra("filename");
		imageurl = getIntent().getStringExtra("newFilename");
		dialname = getIntent().getStringExtra("dialname");
		timePos = getIntent().getIntExtra("timePos", 0);
		timeAboveContent = getIntent().getIntExtra("timeAboveContent", 0);
		timeBelowContent = getIntent().getIntExtra("timeBelowContent", 0);
		// Default is opaque white in ARGB, so the panel icons are tinted white unless the caller
		// passes a colour.
		fontColor = getIntent().getIntExtra("fontColor", 0xFFFFFFFF);

		if (!mBluetoothAdapter.isEnabled()) {
			// A negative request code means no result is delivered back, so the flow continues
			// without waiting for the user's answer.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), -1);
			return;
		}
	}

	/**
	 * Starts the transfer; initView calls it directly in automatic mode, otherwise the check
	 * button does. If the service reports no band connection, a dialog clears OTA_MODE and closes
	 * the screen; a null mService skips that check.
	 */
	@OnClick(R.id.bCheck)
	void OnClickbCheck() {

		try {

			if (DupMainActivity.mService != null && !DupMainActivity.mService.isConnectBt()) {
				String str = getResources().getString(R.string.state_disconnected_tips);
				new DialogPicker(this).showDialog(str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sharedPreferences.put("OTA_MODE", false);
						finish();
					}
				}, false);
				return;
			}

			// dl must already exist; initView creates it just before calling here. The loading
			// dialog stays up until startUpdate dismisses it.
			dl.show();

			bCheck.setVisibility(View.INVISIBLE);

			// Skips any download: 100 ms later runnable broadcasts the download-success stage.
			handler.postDelayed(runnable, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main-thread handler for the timed stages; onDestroy removes everything still queued on it.
	 */
	private Handler handler = new Handler();

	/**
	 * A single shared instance, so the download-success case can cancel a still-pending run,
	 * whether it was posted with the 100 ms or the 3000 ms delay.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS"));
		}
	};

	/**
	 * Sizes and shapes the preview from the band's stored screen data, registers the stage
	 * receiver, then starts the transfer before drawing the image, clock panel position, side
	 * icons and tint.
	 */
	private void initView() {

		civWallpaper = findViewById(R.id.civWallpaper);
		ivWallpaper = findViewById(R.id.ivWallpaper);

		// Screen size is stored per band under a key ending in macid and defaults to 240 by 240.
		int wallpaperWatchWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_WIDTH-" + macid, "240"));
		int wallpaperWatchHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_HEIGHT-" + macid, "240"));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivWallpaper.getLayoutParams();

		// The shorter side stays 160 dp and the longer side scales by the watch ratio. For a 240 x
		// 280 watch where 160 dp is 480 px, the height becomes 480 * 280 / 240 = 560 px; a square
		// watch keeps 480 by 480.
		int imageSize = 160;
		int imageWidth = ViewUtil.dp2px(this, imageSize);
		int imageHeight = ViewUtil.dp2px(this, imageSize);

		if (wallpaperWatchWidth < wallpaperWatchHeight) {
			imageHeight = imageWidth * wallpaperWatchHeight / wallpaperWatchWidth;
		} else if (wallpaperWatchWidth > wallpaperWatchHeight) {
			imageWidth = imageHeight * wallpaperWatchWidth / wallpaperWatchHeight;
		}

		lp.width = imageWidth;
		lp.height = imageHeight;

		ivWallpaper.setLayoutParams(lp);

		int wallpaperWatchShape = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_SHAPE-" + macid, "0"));
		// Shape 1 shows the rectangular preview; 0 and every other value show the round one.
		if (wallpaperWatchShape == 0) {
			civWallpaper.setVisibility(View.VISIBLE);
			ivWallpaper.setVisibility(View.INVISIBLE);
		} else if (wallpaperWatchShape == 1) {
			civWallpaper.setVisibility(View.INVISIBLE);
			ivWallpaper.setVisibility(View.VISIBLE);
		} else {
			civWallpaper.setVisibility(View.VISIBLE);
			ivWallpaper.setVisibility(View.INVISIBLE);
		}

		// Registered before OnClickbCheck runs below, so the broadcast it schedules 100 ms later
		// is received.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START");
		filter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
		// Status filters
		filter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
		filter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING");
		filter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS");
		filter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");

		filter.addAction("keepfitBluetoothGattUpdate");

		filter.addAction("keepfitProgressUpdate");
		filter.addAction("keepfitConnectionState");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Not exported, so only broadcasts from within this app reach the stage receiver.
			registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mUpdateReceiver, filter);
		}

		// tvDeviceVersion shows the band's nickname rather than a version.
		tvDeviceVersion.setText(bleDeviceItem.getNickname());
		dl = new DialogLoading(this);
		if (bAuto) {
			findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);
			OnClickbCheck();
		} else {
			bCheck.setVisibility(View.VISIBLE);
		}

		// The same file feeds both previews; only the visible one matters.
		java.io.File imgFile = new java.io.File(imageurl);
		civWallpaper.setImageURI(Uri.fromFile(imgFile));
		ivWallpaper.setImageURI(Uri.fromFile(imgFile));

		RelativeLayout.LayoutParams lpTimePanelPosition = (RelativeLayout.LayoutParams) rlWallpaperPanel.getLayoutParams();
		// All three alignment rules are cleared so that only those added for timePos apply; an
		// unknown timePos leaves none of them and keeps the earlier margins.
		lpTimePanelPosition.removeRule(RelativeLayout.ALIGN_LEFT);
		lpTimePanelPosition.removeRule(RelativeLayout.ALIGN_RIGHT);
		lpTimePanelPosition.removeRule(RelativeLayout.ALIGN_BOTTOM);

		int hMargin = ViewUtil.dp2px(this, 20);
		int vMargin = ViewUtil.dp2px(this, 35);

		// 0 is bottom-right, 1 top-right, 2 bottom-left and 3 top-left of the round preview. The
		// top cases align only one side and place the panel with the 35 dp top margin.
		switch (timePos) {
			case 0:
				lpTimePanelPosition.addRule(RelativeLayout.ALIGN_RIGHT, R.id.civWallpaper);
				lpTimePanelPosition.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.civWallpaper);
				lpTimePanelPosition.setMargins(0, 0, hMargin, vMargin);
				break;
			case 1:
				lpTimePanelPosition.addRule(RelativeLayout.ALIGN_RIGHT, R.id.civWallpaper);
				lpTimePanelPosition.setMargins(0, vMargin, hMargin, 0);
				break;
			case 2:
				lpTimePanelPosition.addRule(RelativeLayout.ALIGN_LEFT, R.id.civWallpaper);
				lpTimePanelPosition.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.civWallpaper);
				lpTimePanelPosition.setMargins(hMargin, 0, 0, vMargin);
				break;
			case 3:
				lpTimePanelPosition.addRule(RelativeLayout.ALIGN_LEFT, R.id.civWallpaper);
				lpTimePanelPosition.setMargins(hMargin, vMargin, 0, 0);
				break;
		}

		rlWallpaperPanel.setLayoutParams(lpTimePanelPosition);


		// Values outside 0 to 4 leave the view as the layout defines it; the same holds for the
		// bottom icon.
		switch (timeAboveContent) {
			case 0:
				ivWallpaperTop.setVisibility(View.INVISIBLE);
				break;
			case 1:
				ivWallpaperTop.setImageResource(R.mipmap.wallpaper_date);
				ivWallpaperTop.setVisibility(View.VISIBLE);
				break;
			case 2:
				ivWallpaperTop.setImageResource(R.mipmap.wallpaper_sleep);
				ivWallpaperTop.setVisibility(View.VISIBLE);
				break;
			case 3:
				ivWallpaperTop.setImageResource(R.mipmap.wallpaper_hr);
				ivWallpaperTop.setVisibility(View.VISIBLE);
				break;
			case 4:
				ivWallpaperTop.setImageResource(R.mipmap.wallpaper_step);
				ivWallpaperTop.setVisibility(View.VISIBLE);
				break;
		}

		switch (timeBelowContent) {
			case 0:
				ivWallpaperBottom.setVisibility(View.INVISIBLE);
				break;
			case 1:
				ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_date);
				ivWallpaperBottom.setVisibility(View.VISIBLE);
				break;
			case 2:
				ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_sleep);
				ivWallpaperBottom.setVisibility(View.VISIBLE);
				break;
			case 3:
				ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_hr);
				ivWallpaperBottom.setVisibility(View.VISIBLE);
				break;
			case 4:
				ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_step);
				ivWallpaperBottom.setVisibility(View.VISIBLE);
				break;
		}

		// The tint replaces the icons' own colour, so the clock and both icons share fontColor.
		ivWallpaperTop.setColorFilter(fontColor);
		ivWallpaperTime.setColorFilter(fontColor);
		ivWallpaperBottom.setColorFilter(fontColor);

	}

	/**
	 * Single dispatcher for every stage: each case updates the status text and then either hands
	 * the intent to bluetoothManager, schedules the next stage or ends the transfer.
	 */
	private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			switch (action) {
				// BroadcastReceiver on BluetoothGatt events
			case "keepfitBluetoothGattUpdate": {
				// Each GATT update moves the manager's step sequence forward; startUpdate sends
				// the first one, with step 1.
				bluetoothManager.processStep(intent);
				break;
			}
			case "keepfitProgressUpdate": {
				final int progress = intent.getIntExtra("progress", 0);
				setText(getString(R.string.Download_Page_WaitingTip) + " : " + progress + "%");
				pbOta.setProgress(progress);
				// Progress 0 marks the transfer as started and cancels the 25 s connect timeout
				// armed in startOtaService.
				if (connectLeDeviceHandler != null && progress == 0) {
					connectLeDeviceHandler.removeCallbacks(stopConnectDeviceRunnable);
				}
				break;
			}
			case "keepfitConnectionState": {
				final int connectionState = intent.getIntExtra("state", 0);

				// A disconnect (state 0) counts as an error only while bd is set.
				if (connectionState == 0 && bd != null) {
					final Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
					intentError.putExtra("error", getResources().getString(R.string.state_disconnected_tips));
					onError(intentError);
				}

				break;
			}

				// BroadcastReceiver on firmware update events
			case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START": {
				String result = intent.getStringExtra("code");
				// Only code "200" switches the band to mode 1 and reaches the success stage 3000
				// ms later; any other code just reports the error.
				if (result.equals("200")) {
					setText(getString(R.string.download_new_firmware_version_file_success));

					// step 2. switch to ota mode
					try {
						DupMainActivity.mService.setDeviceMode(1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					handler.postDelayed(runnable, 3000);

				} else {
					setText(getString(R.string.download_new_firmware_version_file_error));
					Toast.makeText(getActivity(), R.string.download_new_firmware_version_file_error,
							Toast.LENGTH_SHORT).show();
				}

				break;
			}

			case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS": {
				// Drops any pending copy of runnable so this stage does not run a second time.
				handler.removeCallbacks(runnable);

				setText(getString(R.string.upgrade_new_firmware_version));

				try {
					// After 8 s, takes the device at the band's saved address as bd and starts the
					// upgrade stage.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bd = BluetoothAdapter.getDefaultAdapter()
									.getRemoteDevice(bleDeviceItem.getBleDeviceAddress());

							if (bd != null) {
								final Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
								sendBroadcastWithPackage(intent);
							}
						}
					}, 8000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
			case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START": {
				setText(getString(R.string.Download_Page_WaitingTip));

				// Gives the band 1 s before startOtaService checks bd and the image file.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startOtaService();
					}
				}, 1000);

				break;
			}
			case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING": {
				setText(getString(R.string.Download_Page_WaitingTip));
				startUpdate();
				break;
			}

			// The reboot signal goes out first; 500 ms later notifications are disabled and the
			// link is torn down, then a dialog clears OTA_MODE and closes the screen.
			case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS": {
				setText(getString(R.string.upgrade_new_wallpaper_success));
				bCheck.setVisibility(View.VISIBLE);

				bluetoothManager.sendRebootSignal();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothManager.disableNotifications();
						bd = null;
						bluetoothManager.disconnect();
						bluetoothManager.reset();


						new DialogPicker(getActivity()).showDialog(getString(R.string.upgrade_new_wallpaper_success), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sharedPreferences.put("OTA_MODE", false);
								finish();
							}
						}, false);
					}
				}, 500);

				break;
			}
			case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR": {
				onError(intent);
				break;
			}

			default: {
				break;
			}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In automatic mode Back is consumed, so the transfer cannot be left halfway by that key.
		if ((bAuto && keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		// Cleared whatever the outcome, so a closed screen never leaves OTA_MODE set.
		sharedPreferences.put("OTA_MODE", false);

		if (scanLeDeviceHandler != null) {
			scanLeDeviceHandler.removeCallbacks(stopLeDeviceRunnable);
		}

		if (connectLeDeviceHandler != null) {
			connectLeDeviceHandler.removeCallbacks(stopConnectDeviceRunnable);
		}

		// Removes every queued stage run, including the 8 s and 1 s posts, so none fires after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);

		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		unregisterReceiver(mUpdateReceiver);

		super.onDestroy();
	}

	/**
	 * Checks that bd and wallpaper.bin exist, turning either missing one into an error broadcast.
	 * Otherwise it sets OTA_MODE, records the device, connects in the background and arms a 25 s
	 * timeout that the first progress-0 update cancels.
	 */
	public void startOtaService() {
		if (bd == null) {

			Toast.makeText(getApplicationContext(), R.string.upgrade_new_wallpaper_failure, Toast.LENGTH_SHORT).show();

			final Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
			intent.putExtra("error", getResources().getString(R.string.upgrade_new_wallpaper_failure));
			sendBroadcastWithPackage(intent);
			return;
		}
		String sdcardFile = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware")
				+ "/wallpaper.bin";

		if (!new java.io.File(sdcardFile).exists()) {
			final Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
			intentError.putExtra("error", getResources().getString(R.string.upgrade_new_wallpaper_failure));
			sendBroadcastWithPackage(intentError);
			return;
		}

		sharedPreferences.put("OTA_MODE", true);

		bluetoothManager.setDevice(bd);

        // Stores the target's address and name, the band's saved address and state "0" in running
        // data under the OTA_LAST keys.
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_NEW", bd.getAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_OLD", bleDeviceItem.getBleDeviceAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_NAME", bd.getName());
        iBraceletplusHelper.addRunningData("OTA_LAST_STATE", "0");

		// Connect to the device at first
		new DeviceConnectTask(this, bluetoothManager.getDevice(), bluetoothManager) {
			@Override
			protected void onProgressUpdate(BluetoothGatt... progress) {
				BluetoothGattSingleton.setGatt(progress[0]);
			}
		}.execute();

		stopConnectDeviceRunnable = new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "connect device timeout, stop device connect now.");

				stopDeviceConnect();

				Toast.makeText(getApplicationContext(), R.string.upgrade_new_wallpaper_failure, Toast.LENGTH_SHORT).show();

				final Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
				intent.putExtra("error", getResources().getString(R.string.upgrade_new_wallpaper_failure));
				sendBroadcastWithPackage(intent);
			}
		};

		// If no progress-0 update arrives within 25 s, the runnable above reports a failure.
		connectLeDeviceHandler.postDelayed(stopConnectDeviceRunnable, 25000);
	}

	/**
	 * Loads wallpaper.bin into the manager, applies memory type 3, the block size and four pin
	 * numbers, then starts the step sequence. A read failure becomes an error broadcast before any
	 * setting is applied.
	 */
	private void startUpdate() {
		dl.dismiss();
		try {
			bluetoothManager.setFile(File.getByFileName(SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware")
					+ "/wallpaper.bin"));
		} catch (IOException e) {
			e.printStackTrace();
			final Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
			intentError.putExtra("error", getResources().getString(R.string.upgrade_new_wallpaper_failure));
			sendBroadcastWithPackage(intentError);
			return;
		}
		bluetoothManager.setMemoryType(3);
		String imageSize = "240";
		// Parsed from a fixed string, so the block size is always 240.
		int blockSize = Integer.parseInt(imageSize);
		bluetoothManager.setFileBlockSize(blockSize);

		bluetoothManager.setCS_GPIO(0x03);
		bluetoothManager.setMISO_GPIO(0x05);
		bluetoothManager.setMOSI_GPIO(0x06);
		bluetoothManager.setSCK_GPIO(0x00);

		final Intent intent = new Intent();
		intent.setAction("keepfitBluetoothGattUpdate");
		// Step 1 enters the receiver's GATT case, which hands it to bluetoothManager.processStep.
		intent.putExtra("step", 1);
		sendBroadcastWithPackage(intent);
	}

	/**
	 * Ends a failed transfer: clears OTA_MODE, sends the reboot signal, drops bd, resets the
	 * manager, and shows the intent's "error" text in a dialog that closes the screen.
	 */
	private void onError(Intent intent) {
		sharedPreferences.put("OTA_MODE", false);

		setText(getString(R.string.upgrade_new_wallpaper_failure));
		bCheck.setVisibility(View.VISIBLE);

		bluetoothManager.sendRebootSignal();

		// bd is nulled before disconnecting so the resulting connection-state broadcast does not
		// call onError again.
		bd = null;
		bluetoothManager.disconnect();
		bluetoothManager.reset();
		String string = intent.getStringExtra("error");

		new DialogPicker(this).showDialog(string, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sharedPreferences.put("OTA_MODE", false);
				finish();
			}
		}, false);
	}

	/**
	 * Downloads to firmware.bin in the firmware folder and passes the download-start action to
	 * DownloadFile; the receiver's matching case reads a "code" extra and proceeds only on "200".
	 * An empty folder path skips the download but still hides the button.
	 */
	private void downloadFirmware(String downloadurl) {
		String sdcardDir = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware");

		if (sdcardDir.length() != 0) {
			String sdcardFile = sdcardDir + "/firmware.bin";

			Date d = new Date();
			// Appending the current time as a "t" query makes each request URL distinct.
			downloadurl += "?t=" + String.valueOf(d.getTime());
			DownloadFile df = new DownloadFile(OtaWallpaperActivity.this, downloadurl, sdcardFile, "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START");
			df.execute();

			setText(getString(R.string.download_new_firmware_version_file_proceeding));
		}

		bCheck.setVisibility(View.GONE);
	}

	private boolean bScan = false;

	/**
	 * Scans for the band with a 10 s limit; on timeout it stops the scan and broadcasts a failure.
	 */
	private void startDeviceScan() {

		bScan = true;

		setText(getResources().getString(R.string.state_connecting));
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		stopLeDeviceRunnable = new Runnable() {
			@Override
			public void run() {

				Log.i(TAG, "scan device timeout, stop device scan now.");
				stopDeviceScan();

				Toast.makeText(getApplicationContext(), R.string.upgrade_new_wallpaper_failure, Toast.LENGTH_SHORT).show();

				final Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
				intent.putExtra("error", getResources().getString(R.string.upgrade_new_wallpaper_failure));
				sendBroadcastWithPackage(intent);

			}
		};

		// Stops scanning after a pre-defined scan period.
		scanLeDeviceHandler.postDelayed(stopLeDeviceRunnable, 10000);

	}

	private void stopDeviceScan() {

		// bScan makes repeated calls do nothing, and clearing it removes the pending timeout.
		if (bScan) {
			bScan = false;

			scanLeDeviceHandler.removeCallbacks(stopLeDeviceRunnable);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Scan callback that looks for the device to upgrade
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
			// Matching runs on the main thread. A device is checked only if its advertisement
			// yields at least one UUID. A match means its address equals macid, ignoring case; the
			// callback then stores bd, stops the scan and starts the upgrade stage.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					for (UUID uuid : Uuid.parseFromAdvertisementData(scanRecord)) {

						final String name = btDevice.getName();
						setText(getString(R.string.device_mac) + " : " + name);

						Log.i(TAG, name + " " + btDevice.getAddress());

						if (!macid.equalsIgnoreCase(btDevice.getAddress()))
							continue;

						Log.i(TAG, "found device: " + name + " " + btDevice.getAddress());

						bd = btDevice;
						stopDeviceScan();

						final Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
						sendBroadcastWithPackage(intent);
						return;
					}
				}
			});

		}
	};

	/**
	 * Runs on the main thread: it reads versionCode and fwUrl from the "updateInfo" object in the
	 * JSON result and broadcasts them.
	 */
	private Handler firmwareUpgradeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			try {

				JSONObject jo = new JSONObject(result);

				JSONObject firmware = jo.getJSONObject("updateInfo");

				String versionCode = (String) firmware.get("versionCode");

				String fwUrl = (String) firmware.get("fwUrl");

				Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_VERSION");
				intent.putExtra("versionCode", versionCode);
				intent.putExtra("fwUrl", fwUrl);
				sendBroadcastWithPackage(intent);

			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissed whether parsing succeeds or not, including for the empty string that
				// firmwareUpgrade returns on a network failure.
				dl.dismiss();
			}
			return true;
		}
	});

	private Runnable firmwareUpgradeRunnable = new Runnable() {
		@Override
		public void run() {
			// Needs a nickname of at least 8 characters, otherwise substring throws.
			// firmwareUpgrade blocks on the network, which Android does not allow on the main
			// thread. The result reaches firmwareUpgradeHandler as a Message with a "result"
			// string.
			String firmware = firmwareUpgrade(bleDeviceItem.getNickname().substring(0, 8));

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", firmware);
			msg.setData(data);
			firmwareUpgradeHandler.sendMessage(msg);
		}
	};

	private void setText(final String text) {
		Log.i(TAG, text);

		tvMessage.setText(text);
	}

	/**
	 * Any language code containing "zh" selects the "zh" path and every other code selects "en".
	 * The address is formatted with the language first and the nickname second, and any failure
	 * returns an empty string.
	 */
	private String firmwareUpgrade(final String nickname) {

		String url = "http://firmware.example/apps/smartband/keepfit/fwupdater/%1$s/%2$s/update.json";

		String currentLanguage = Locale.getDefault().getLanguage();

		if (currentLanguage.contains("zh") == false) {
			currentLanguage = "en";
		} else {
			currentLanguage = "zh";
		}

		String result = "";

		try {
			HttpPost req = new HttpPost(String.format(url, currentLanguage, nickname));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse res = httpClient.execute(req);
			result = EntityUtils.toString(res.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}

	private void stopDeviceConnect() {

		// Cancels only the 25 s timeout; the connect task itself keeps running.
		connectLeDeviceHandler.removeCallbacks(stopConnectDeviceRunnable);
	}

	/**
	 * Fetches a bitmap from a URL off the main thread and sets it on the given view; a failed
	 * fetch or decode yields null, which clears the image.
	 */
	private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;

		public DownLoadImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		protected Bitmap doInBackground(String... urls) {
			String urlOfImage = urls[0];

			Date d = new Date();
			// The time query makes each fetch URL distinct, as in downloadFirmware.
			urlOfImage += "?t=" + String.valueOf(d.getTime());

			Bitmap logo = null;
			try (java.io.InputStream in = new URL(urlOfImage).openStream()) {
				logo = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logo;
		}

		protected void onPostExecute(Bitmap result) {
			if (imageView != null) {
				imageView.setImageBitmap(result);
			}

		}
	}
}
