package com.meltelio.sdk.ble.keepfit.service.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.meltelio.sdk.ble.keepfit.service.BluetoothLeService;

/**
 * Writes the OTA frames to the band's TX characteristic of the link that OtaGattHelper holds, and
 * reports through the service's OTA status broadcast.
 */
public class OtaBleWorker extends OtaWorker {
	private final BluetoothLeService service;

	public OtaBleWorker(BluetoothLeService service) {
		this.service = service;
	}

	@Override
	protected boolean writeFrame(byte[] frame) {
		BluetoothGatt gatt = OtaGattHelper.getGatt();
		BluetoothGattCharacteristic characteristic = OtaGattHelper.getCharacteristic();
		if (gatt == null || characteristic == null) {
			return false;
		}
		characteristic.setValue(frame);
		return gatt.writeCharacteristic(characteristic);
	}

	@Override
	protected void onProgress(int percent) {
		OtaBroadcast.sendProgress(service, percent);
	}

	@Override
	protected void onError(int error) {
		OtaBroadcast.sendError(service, error);
	}

	@Override
	public void release() {
		super.release();
		OtaGattHelper.setGatt(null);
		OtaGattHelper.setCharacteristic(null);
	}
}
