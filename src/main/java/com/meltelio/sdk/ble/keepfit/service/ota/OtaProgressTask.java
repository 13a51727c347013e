/*
 * Runs in the background to open a second GATT link to the band. It blocks until service discovery
 * succeeds or the timeout passes, and the latch carries the callback thread's signal to
 * doInBackground. The link is published to the main thread, where OtaGattHelper takes it before
 * onPostExecute sends the start broadcast. From then on, a link lost while the worker is sending
 * is reported as a disconnect error.
 */
package com.meltelio.sdk.ble.keepfit.service.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.service.AppConfig;
import com.meltelio.sdk.ble.keepfit.service.BluetoothLeService;
import com.meltelio.sdk.ble.keepfit.service.Ota;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Opens the OTA link to the band: connects, discovers its services, hands the link to
 * OtaGattHelper (onProgressUpdate) and then asks the service to start the update
 * (AppConfig.ACTION_OTA_START). Write confirmations of the link go to the worker.
 */
public class OtaProgressTask extends AsyncTask<Void, BluetoothGatt, Boolean> {
	private static final String TAG = "OtaProgressTask";
	/**
	 * Seconds doInBackground waits for discovery. The same wait also covers connecting, since
	 * discovery is only requested once connected.
	 */
	private static final long CONNECT_TIMEOUT_S = 15;

	private final BluetoothLeService service;
	private final BluetoothDevice device;
	private final OtaWorker worker;
	/**
	 * Counted down only on successful discovery. A failed discovery leaves it at 1, so
	 * doInBackground waits out the full timeout.
	 */
	private final CountDownLatch discovered = new CountDownLatch(1);
	/**
	 * Written on the main thread in onPostExecute and read on the GATT callback thread, hence
	 * volatile. Before it is true, a disconnect sends no error from the callback.
	 */
	private volatile boolean ready;

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "ota link state " + newState + " status " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery is chained here, and its success releases the latch.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && ready && worker.isSending()) {
				// the band restarts after a complete firmware; a link lost during the transfer ends it
				worker.release();
				OtaBroadcast.sendError(service, Ota.ERROR_DEVICE_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				discovered.countDown();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Every write confirmation on this link, whatever the characteristic, wakes the
			// worker's waiting write with its status.
			worker.onFrameWritten(status);
		}
	};

	public OtaProgressTask(BluetoothLeService service, BluetoothDevice device, OtaWorker worker) {
		this.service = service;
		this.device = device;
		this.worker = worker;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (device == null || worker == null) {
			return false;
		}
		// autoConnect false makes a direct connect attempt, and TRANSPORT_LE asks for a Low Energy
		// link.
		BluetoothGatt gatt = device.connectGatt(service, false, callback, BluetoothDevice.TRANSPORT_LE);
		try {
			if (gatt == null || !discovered.await(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)) {
				Log.w(TAG, "ota link not ready");
				if (gatt != null) {
					gatt.close();
				}
				return false;
			}
		} catch (InterruptedException e) {
			// gatt is non-null here, because the null check short-circuits before await is
			// reached.
			gatt.close();
			return false;
		}
		// Its message is queued on the main thread before the result's, so OtaGattHelper holds the
		// link before the start broadcast goes out.
		publishProgress(gatt);
		return true;
	}

	@Override
	protected void onProgressUpdate(BluetoothGatt... gattHelpers) {
		OtaGattHelper.attachGatt(gattHelpers[0]);
	}

	@Override
	protected void onPostExecute(Boolean linked) {
		if (!linked) {
			// One path for a null device or worker, a null link, a timeout or an interruption.
			OtaBroadcast.sendError(service, Ota.ERROR_DEVICE_DISCONNECTED);
			return;
		}
		ready = true;
		Intent intent = new Intent(AppConfig.ACTION_OTA_START);
		intent.setPackage(service.getPackageName());
		service.sendBroadcast(intent);
	}
}
