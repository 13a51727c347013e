/*
 * Names Bluetooth GATT services and characteristics by their 128-bit UUID strings, and exposes the
 * bracelet's UUIDs as public fields for code that looks up characteristics. The static block fills
 * the map once when the class loads. lookup reads that map and falls back to the caller's default
 * for any unknown UUID.
 */
package com.meltelio.sdk.ble.keepfit.service.bean;

import java.util.HashMap;

/**
 * This class includes a small subset of standard GATT attributes for demonstration purposes.
 */
public class SampleGattAttributes {
    /**
     * Keys are lowercase UUID strings compared with String.equals; UUID.toString() already gives
     * lowercase, but an uppercase string misses and gets the default.
     */
    public static HashMap<String, String> attributes = new HashMap<>();
    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String HJT_IBRACELETPLUS_SERVICE = "000056ff-0000-1000-8000-00805f9b34fb";
    public static String HJT_IBRACELETPLUS_RX = "000033f4-0000-1000-8000-00805f9b34fb";
    public static String HJT_IBRACELETPLUS_TX = "000033f3-0000-1000-8000-00805f9b34fb";
    public static String RAW_DATA_RX = "000033f6-0000-1000-8000-00805f9b34fb";
    public static String RAW_DATA_TX = "000033f5-0000-1000-8000-00805f9b34fb";

    /**
     * Neither TX2 UUID is put into the map, so lookup returns the default for them.
     */
    public static String HJT_IBRACELETPLUS_SERVICE_TX2 = "0000ffe5-0000-1000-8000-00805f9b34fb";
    
    public static String HJT_IBRACELETPLUS_TX2 = "0000ffe9-0000-1000-8000-00805f9b34fb";

    static {
        // Sample Services.
        attributes.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        // Sample Characteristics.
        attributes.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        // Bracelet service
        attributes.put("000056ff-0000-1000-8000-00805f9b34fb", "HJT ISSC");
        attributes.put(HJT_IBRACELETPLUS_RX, "Receiver");
        attributes.put(HJT_IBRACELETPLUS_TX, "Transport");
        attributes.put("000057ff-0000-1000-8000-00805f9b34fb", "HJT ISSC");
        // Raw data
        attributes.put(RAW_DATA_RX, "Receiver");
        attributes.put(RAW_DATA_TX, "Transport");
    }

    /**
     * A null uuid also returns defaultName, because HashMap.get(null) finds no entry here. A null
     * defaultName makes the result null for unknown UUIDs.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
