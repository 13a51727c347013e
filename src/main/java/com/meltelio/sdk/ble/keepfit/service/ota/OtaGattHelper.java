/*
 * Keeps one process-wide BluetoothGatt link, and the characteristic that firmware-update frames
 * are written to, in static fields that other code reaches through the getters. attachGatt swaps
 * in a new link, closing the previous one, and then searches the new link's discovered services
 * for the TX characteristic.
 */
package com.meltelio.sdk.ble.keepfit.service.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;

import java.util.UUID;

/**
 * 封装SDK特殊需求（为了固件更新）
 */
public class OtaGattHelper {
	private static BluetoothGatt gatt;
	private static BluetoothGattCharacteristic characteristic;

	public static BluetoothGatt getGatt() {
		return gatt;
	}

	public static BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public static void setGatt(BluetoothGatt newGatt) {
		// Only a different object closes the old link: passing the same gatt again keeps it open,
		// and passing null closes it and clears the field.
		if (gatt != null && newGatt != gatt) {
			gatt.disconnect();
			gatt.close();
		}
		gatt = newGatt;
	}

	public static void setCharacteristic(BluetoothGattCharacteristic newCharacteristic) {
		OtaGattHelper.characteristic = newCharacteristic;
	}

	/**
	 * Keeps the OTA link and the characteristic the OTA frames are written to (the band's TX).
	 */
	public static void attachGatt(BluetoothGatt newGatt) {
		setGatt(newGatt);
		BluetoothGattCharacteristic found = null;
		if (newGatt != null) {
			// getServices lists only discovered services, so before discovery the search finds
			// nothing and the characteristic becomes null.
			for (BluetoothGattService service : newGatt.getServices()) {
				found = service.getCharacteristic(UUID.fromString(SampleGattAttributes.HJT_IBRACELETPLUS_TX));
				if (found != null) {
					break;
				}
			}
		}
		// Set even when nothing was found, so a characteristic from the previous link is never
		// left behind.
		setCharacteristic(found);
	}
}
