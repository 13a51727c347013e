package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.os.Build;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import java.util.ArrayList;

public class BluetoothLeService extends Service {
	public final static String TAG = "BluetoothLeService";
	// システム定数
	private static final long CONNECT_TIMEOUT_MS = 15 * 1000L;

	// ---------------------------------------------------------------------
	// 状態変数
	// ---------------------------------------------------------------------
	private static int connectState;
	private static int gattStatus;
	private static Runnable globalRunnable;
	private Runnable taskRunnable;
	private String storedText;
	private String cachedText;
	private RetryManager connectionManager;
	private String deviceAddress;
	private String deviceName;
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothGatt bluetoothGatt = null;
	private boolean pendingState = false;
	private boolean enabledState = true;
	private Thread workerThread = null;
	private boolean closed = false;
	private long lastActivityTime = 0L;
	private final IRemoteService.Stub binder;
	private int defaultResult;
	private final BluetoothGattCallback gattCallback;
	private final ArrayList<BluetoothGatt> gattList;
	private boolean closing;
	private boolean extendedState;

	/**
	 * Pending commands are dropped and state 0 is reported before the GATT is closed; the flags
	 * and timestamp are set before closeGatt runs.
	 */
	private void closeConnection2() {
		//ログ等
		logInfoSafely(TAG, "closeConnection");
		//送信待ちのコマンドを全部削除
		clearCommandQueue(true);
		//状態変更
		onNotifyBleState(0, true);

		//close
		lastActivityTime = System.currentTimeMillis();
		closed = true;
		closing = true;
		logInfoSafely(TAG, "close");
		closeGatt();

		gattStatus = 0;
	}


	// タッチモードを設定する
	private int setTouchMode2(int touchMode) {
		//接続状態確認
		if (!isServiceReady("setTouchMode0")) {
			// Every setter here returns defaultResult, whether or not a command was written.
			return defaultResult;
		}

		//データ作成
		int len = 0;
		// Every command is a fixed 20-byte frame with the opcode in byte 0 and unused bytes left
		// zero.
		byte[] bytes = new byte[20];
		bytes[len++] = 0x78;
		bytes[len++] = 0x09;
		// Only the low 8 bits are kept, so 256 is sent as 0.
		bytes[len++] = (byte) touchMode;

		writeBleCmd(bytes, true);

		return defaultResult;
	}


	/**
	 * Only one connect attempt at a time: when already in a connected state this re-reports the
	 * current state to the callback and returns false without touching the stored name or address.
	 */
	private synchronized boolean connectManual(String deviceName, String address) {
		if (isConnectedState()) {
			logWarnSafely(TAG, "connectManual ignored when connecting state.");
			try {
				if (serviceCallback != null) {
					serviceCallback.onConnectStateChanged(connectState);
					logWarnSafely(TAG, "onConnectStateChanged + " + connectState);
				}
			} catch (Exception e) {
				logWarnSafely(TAG, "exception: " + e.getMessage());
			}
			return false;
		}

		this.deviceName = deviceName;
		this.deviceAddress = address;
		try {
			logInfoSafely(TAG, String.format("trying connect to manual [%1$s].", address));
			if (bluetoothAdapter == null || address == null) {
				onNotifyBleState(0, false);
				logWarnSafely(TAG, "BluetoothAdapter not initialized or unspecified address.");
				return false;
			}
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				logWarnSafely(TAG, "Device not found.  Unable to connect.");
				onNotifyBleState(0, false);
				return false;
			}

			// ----- clear gatt queue before create new connect -----
			for (BluetoothGatt gatt : gattList) {
				if (gatt != null) {
					gatt.close();
				}
			}
			gattList.clear();

			// From Android M on, the LE transport is forced; older versions take the platform
			// default. Auto-connect is off in both cases.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
			} else {
				bluetoothGatt = device.connectGatt(this, false, gattCallback);
			}
			gattList.add(bluetoothGatt);

			logInfoSafely(TAG, "Trying to create a new connection.");
			onNotifyBleState(1, false);

			// True means the attempt was started with state 1 reported, not that the link is up;
			// the result arrives through the GATT callback.
			return true;
		} catch (Exception e) {
			logWarnSafely(TAG, "connectManual exception: " + e.getMessage());
			onNotifyBleState(0, false);
			return false;
		}

	}

	// 目標値を設定する
	private int setGoal(int goal) {
		//接続状態確認
		if (!isServiceReady("setGoal")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 26;
		// The goal fills bytes 1 to 4 in the order ByteConverter gives.
		byte[] data = ByteConverter.intToBytes(goal);
		bytes[len++] = data[0];
		bytes[len++] = data[1];
		bytes[len++] = data[2];
		bytes[len++] = data[3];

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;

	}

	private int getDeviceDialCustom2() {
		//接続状態確認
		if (!isServiceReady("getDeviceDialCustom0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 66;

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}

	private int setDeviceWallpaperState2(int state) {
		//接続状態確認
		if (!isServiceReady("setDeviceWallpaperState0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 54;
		bytes[len++] = (byte) state;

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported
	 * asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	protected void disconnect() {
		try {
			logErrorSafely(TAG, "bluetooth gatt disconnect");
			resetReconnectDevice();
			removeReconnectCallbacks();

			onNotifyBleState(0, false);
			// State 0 is reported even when there is no GATT to disconnect.
			if (bluetoothGatt == null) {
				logWarnSafely(TAG, "mBluetoothGatt is null");
				return;
			}
			if (connectionManager != null) {
				connectionManager.cancel();
			}
			bluetoothGatt.disconnect();

			releaseCharacteristic();
			releaseCharacteristicRawData();

		} catch (Exception e) {
			logErrorSafely(TAG, "disconnect exception: " + e.getMessage());
		}
	}


	private int setAppState2(int startTime, int endTime) {
		//接続状態確認
		if (!isServiceReady("setAppState0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 82;
		// The start time fills bytes 1 to 4 and the end time fills bytes 5 to 8.
		System.arraycopy(ByteConverter.intToBytesLittleEndian(startTime), 0, bytes, len, 4);
		len += 4;
		System.arraycopy(ByteConverter.intToBytesLittleEndian(endTime), 0, bytes, len, 4);
		len += 4;

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}

	private int setAiExtraAction2(int value) {
		if (!isServiceReady("setAiExtraAction0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		// This frame goes out through writeRawCommand, not writeBleCmd, and the value is in byte
		// 8.
		bytes[len++] = 4;
		bytes[len++] = 0;
		bytes[len++] = 1;
		bytes[len++] = 0;
		bytes[len++] = 1;
		bytes[len++] = 0;
		bytes[len++] = 1;
		bytes[len++] = 0;
		bytes[len++] = (byte) value;

		//コマンド送信
		writeRawCommand(bytes);

		return defaultResult;
	}

	private int setPhoneMac2(String mac) {
		//接続状態確認
		if (!isServiceReady("setPhoneMac0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 73;

		// The text is encoded with the platform default charset and must not be null. At most 18
		// bytes are copied after the opcode, so longer text is cut off and byte 19 stays zero.
		byte[] macBytes = mac.getBytes();
		for (int i = 0; i < macBytes.length && i < 18; i++) {
			bytes[len++] = macBytes[i];
		}

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}

	public interface ArgsRunnable extends Runnable {
		ArgsRunnable withArgs(String... args);
	}
	// ---------------------------------------------------------------------
	protected IServiceCallback serviceCallback;
	private int setWifiHotSpotInfo3(String ssid, String password, int delaySecond) {
		//接続状態確認
		if (!isServiceReady("setWifiHotSpotInfoEx0")) {
			return defaultResult;
		}

		// A delay of zero or less falls back to 60 seconds and is stored before the send.
		if (delaySecond <= 0) {
			delaySecond = 60;
		}
		this.delaySeconds = delaySecond;
		return sendWifiHotSpotInfo(ssid, password);
	}

	private int delaySeconds;
}
