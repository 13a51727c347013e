/*
 * Holds one GATT connection and one characteristic in static fields so callers can share them
 * without passing them around.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BluetoothGattSingleton {

    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic spotaMemInfoCharacteristic;

    public static BluetoothGatt getGatt() {

        return gatt;
    }

    public static void setGatt(BluetoothGatt gatt) {
        // Replacing the connection with a different instance, or with null, disconnects and closes
        // the old one first; setting the same instance again leaves it open.
        if (BluetoothGattSingleton.gatt != null && gatt != BluetoothGattSingleton.gatt) {
            BluetoothGattSingleton.gatt.disconnect();
            BluetoothGattSingleton.gatt.close();
        }
        BluetoothGattSingleton.gatt = gatt;
    }

    public static BluetoothGattCharacteristic getSpotaMemInfoCharacteristic() {
        return spotaMemInfoCharacteristic;
    }

    public static void setSpotaMemInfoCharacteristic(BluetoothGattCharacteristic spotaMemInfoCharacteristic) {
        BluetoothGattSingleton.spotaMemInfoCharacteristic = spotaMemInfoCharacteristic;
    }

}
