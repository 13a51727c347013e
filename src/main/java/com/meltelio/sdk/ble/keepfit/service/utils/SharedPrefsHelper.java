/*
 * Stores and reads values in one private SharedPreferences file named "share" through two static
 * calls. The runtime class of the value passed decides which typed accessor is used. The key does
 * not affect this choice, so put and get for a key must use the same type. All state is the single
 * static preferences reference.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    /**
     * Set by init(), which must run before put or get.
     */
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object defaultObject) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (defaultObject instanceof String) {
            editor.putString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            editor.putInt(key, (Integer)defaultObject);
        } else if (defaultObject instanceof Boolean) {
            editor.putBoolean(key, (Boolean)defaultObject);
        } else if (defaultObject instanceof Float) {
            editor.putFloat(key, (Float)defaultObject);
        } else if (defaultObject instanceof Long) {
            editor.putLong(key, (Long)defaultObject);
        } else {
            // Any other type, for example a Double, is stored as its toString text, and a null
            // value throws here. Reading it back with a Double default returns null, because get
            // has no matching branch.
            editor.putString(key, defaultObject.toString());
        }

        // apply updates the in-memory values at once and writes to disk in the background, so no
        // result or error comes back.
        editor.apply();
    }

    /**
     * The default must match the stored type: reading an int key with a String default makes
     * SharedPreferences throw ClassCastException.
     */
    public static Object get(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer)defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean)defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float)defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long)defaultObject);
        }
        // Reached when the default is null or of an unsupported type.
        return null;
    }
}
