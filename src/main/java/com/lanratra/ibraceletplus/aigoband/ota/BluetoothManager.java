package com.lanratra.ibraceletplus.aigoband.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanratra.ibraceletplus.aigoband.R;

import java.io.IOException;
import java.util.UUID;

/**
 * Holds what a firmware transfer needs (device, file, memory and pin settings) and writes to the
 * band's SUOTA characteristics over the connection kept in BluetoothGattSingleton. The subclass
 * runs the transfer one step per "keepfitBluetoothGattUpdate" broadcast (processStep).
 */
public abstract class BluetoothManager {
    /** Written to SPOTA_MEM_DEV after the last block: the band checks the image. */
    public static final int END_SIGNAL = 0xfe000000;
    /** Written to SPOTA_MEM_DEV to make the band restart. */
    public static final int REBOOT_SIGNAL = 0xfd000000;
    /** SPOTA_SERV_STATUS values: a block or the end signal was taken, the transfer was opened. */
    public static final int STATUS_CMP_OK = 0x02;
    public static final int STATUS_IMG_STARTED = 0x10;

    protected final Context context;
    protected BluetoothDevice device;
    protected File file;
    protected int memoryType;
    protected int imageBank = 0;
    protected int fileBlockSize = 240;
    protected int fileChunkSize = 20;
    protected int misoGpio, mosiGpio, csGpio, sckGpio;

    public BluetoothManager(Context context) {
        this.context = context;
    }

    public abstract void processStep(Intent intent);

    /** Clears the transfer state so that a new one can start. */
    public void reset() {
        if (file != null) {
            file.close();
        }
        file = null;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /** Reads the image with its XOR checksum appended (File type 1). */
    public void setFile(File file) {
        this.file = file;
        try {
            file.setType(1);
        } catch (IOException e) {
            this.file = null;
            onError(e.getMessage());
        }
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
        if (file != null) {
            file.setFileBlockSize(fileBlockSize, fileChunkSize);
        }
    }

    public void setMISO_GPIO(int gpio) {
        misoGpio = gpio;
    }

    public void setMOSI_GPIO(int gpio) {
        mosiGpio = gpio;
    }

    public void setCS_GPIO(int gpio) {
        csGpio = gpio;
    }

    public void setSCK_GPIO(int gpio) {
        sckGpio = gpio;
    }

    public void sendRebootSignal() {
        writeInt(Uuid.SPOTA_MEM_DEV_UUID, REBOOT_SIGNAL, 4);
    }

    public void disableNotifications() {
        setNotifications(false);
    }

    /** Disconnects and closes the transfer connection. */
    public void disconnect() {
        BluetoothGattSingleton.setGatt(null);
    }

    protected BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(Uuid.SPOTA_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    /** Turns the status notifications on or off; the band confirms with a descriptor write. */
    protected boolean setNotifications(boolean enable) {
        BluetoothGattCharacteristic status = getCharacteristic(Uuid.SPOTA_SERV_STATUS_UUID);
        if (status == null) {
            return false;
        }
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        gatt.setCharacteristicNotification(status, enable);
        BluetoothGattDescriptor descriptor = status.getDescriptor(Uuid.CLIENT_CONFIG_DESCRIPTOR);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /** Writes the low `size` bytes of value, little-endian. */
    protected boolean writeInt(UUID uuid, int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return write(uuid, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    protected boolean write(UUID uuid, byte[] value, int writeType) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        if (characteristic == null) {
            Log.w("BluetoothManager", "no characteristic " + uuid);
            return false;
        }
        characteristic.setWriteType(writeType);
        characteristic.setValue(value);
        return BluetoothGattSingleton.getGatt().writeCharacteristic(characteristic);
    }

    protected void sendProgress(int progress) {
        Intent intent = new Intent("keepfitProgressUpdate");
        intent.putExtra("progress", progress);
        send(intent);
    }

    protected void onSuccess() {
        send(new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS"));
    }

    protected void onError(String reason) {
        Log.w("BluetoothManager", "transfer failed: " + reason);
        Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
        intent.putExtra("error", context.getString(R.string.upgrade_new_firmware_version_failure));
        send(intent);
    }

    protected void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
