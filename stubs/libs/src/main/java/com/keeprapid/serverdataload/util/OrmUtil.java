// Replacement for the serverdataload library's OrmUtil: keeps the Keys in SharedPreferences, one
// entry per member id; getKey creates and stores a Key on first use.
package com.keeprapid.serverdataload.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.keeprapid.serverdataload.model.Key;

public class OrmUtil {
    private static SharedPreferences store;

    public static void init(Context context) {
        store = context.getSharedPreferences("serverdataload_keys", Context.MODE_PRIVATE);
    }

    public static synchronized Key getKey(String mid) {
        Key key = new Key(mid);
        if (store.contains(mid)) {
            key.member = store.getInt(mid, 0);
        } else {
            updateObject(key);
        }
        return key;
    }

    public static synchronized void updateObject(Key key) {
        store.edit().putInt(key.id, key.member).apply();
    }
}
