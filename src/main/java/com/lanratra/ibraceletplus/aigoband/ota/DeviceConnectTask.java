/*
 * doInBackground only starts the connection and returns at once. Everything after that arrives on
 * the GATT callback, which turns each event into a broadcast sent through the manager.
 * BluetoothManager's writes can reach the gatt only once services are discovered, because
 * getCharacteristic reads it from BluetoothGattSingleton. SuotaManager then advances on the write
 * and status broadcasts this callback sends.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Opens the transfer connection to the band and publishes its BluetoothGatt (the screens keep it
 * in BluetoothGattSingleton). Its callback reports the connection state ("keepfitConnectionState"),
 * the start of the transfer once the SUOTA service is found ("…FIRMWARE_UPGRADE_PROCEEDING"), and
 * each write and band status as a "keepfitBluetoothGattUpdate" for the manager's processStep.
 */
public class DeviceConnectTask extends AsyncTask<Void, BluetoothGatt, Boolean> {
    private final Context context;
    private final BluetoothDevice device;
    private final BluetoothManager manager;

    public DeviceConnectTask(Context context, BluetoothDevice device, BluetoothManager manager) {
        // The application context means the connection holds no reference to the calling screen.
        this.context = context.getApplicationContext();
        this.device = device;
        this.manager = manager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A missing device is reported through the manager, and the task ends with false.
        if (device == null) {
            manager.onError("no device");
            return false;
        }
        // A direct connection attempt over LE. The result only says whether a gatt object was
        // made; the connection itself is reported to the callback.
        BluetoothGatt gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        publishProgress(gatt);
        return gatt != null;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every state change is broadcast whatever its status; services are discovered only
            // once connected.
            Intent intent = new Intent("keepfitConnectionState");
            intent.putExtra("state", newState);
            send(intent);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(Uuid.SPOTA_SERVICE_UUID);
            // A failed discovery, or a band without the SUOTA service, ends the transfer before
            // the gatt is stored.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                manager.onError("no SUOTA service");
                return;
            }
            BluetoothGattSingleton.setGatt(gatt);
            BluetoothGattSingleton.setSpotaMemInfoCharacteristic(service.getCharacteristic(Uuid.SPOTA_MEM_INFO_UUID));
            // Tells the screen it can send step 1.
            send(new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING"));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Sent for every characteristic write, including the no-response chunk writes.
            // SuotaManager compares the UUID string and fails on any status other than success.
            Intent intent = new Intent("keepfitBluetoothGattUpdate");
            intent.putExtra("characteristic", characteristic.getUuid().toString());
            intent.putExtra("status", status);
            send(intent);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completes step 1, the notification switch.
            Intent intent = new Intent("keepfitBluetoothGattUpdate");
            intent.putExtra("descriptor", descriptor.getUuid().toString());
            intent.putExtra("status", status);
            send(intent);
        }

        // Newer platforms pass the value as an argument, while older ones leave it on the
        // characteristic; both paths end in onStatus.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onStatus(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onStatus(characteristic, characteristic.getValue());
        }
    };

    private void onStatus(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (Uuid.SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid()) && value != null && value.length > 0) {
            Intent intent = new Intent("keepfitBluetoothGattUpdate");
            // Only the first byte counts, read unsigned: a byte of -2 gives 254.
            intent.putExtra("suotaStatus", value[0] & 0xff);
            send(intent);
        }
    }

    private void send(Intent intent) {
        manager.send(intent);
    }
}
