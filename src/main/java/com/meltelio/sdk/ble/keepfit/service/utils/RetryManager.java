/*
 * Retries BluetoothGatt.discoverServices up to three times, guarding each attempt with a 10 second
 * timer on the main looper. retry() starts an attempt, and a timeout or retryOnFailure starts the
 * next one. When those paths find all three attempts used, they fire onRetryError followed by
 * onRetriesExhausted. reset() ends the cycle by stopping the timer, zeroing the count and
 * reporting onSuccess.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RetryManager {
    private static final int MAX_RETRY_COUNT = 3;
    private static final long TIMEOUT_MILLIS = 10000;

    /**
     * Counts attempts already started, not failures; retry() increments it before calling
     * discoverServices.
     */
    private int retryCount = 0;
    private BluetoothGatt gatt;

    private RetryCallback callback;

    private Handler handler;

    private Runnable timeoutRunnable;
    public RetryManager(BluetoothGatt gatt,RetryCallback callback) {
        this.gatt = gatt;

        this.callback = callback;

        handler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run(){
            onTimeout();
            }
        };

    }


    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }
    private void onTimeout() {
        Log.w("RetryManager", "操作超时");
        // Example: attempts 1, 2 and 3 each time out, and the third timeout finds retryCount at 3,
        // so no fourth attempt is made.
        if (retryCount < MAX_RETRY_COUNT) {
            retry();
        } else {
            callback.onRetryError("重试次数耗尽：超时");
            callback.onRetriesExhausted();
        }
    }

    private void scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
    }

    public void cancel() {
        cancelTimeout();
    }


    public void reset() {
        cancelTimeout();
        retryCount = 0;
        callback.onSuccess();
    }

    public void  retry() {
        // 执行目标函数
        if (retryCount >= MAX_RETRY_COUNT) {
            callback.onRetriesExhausted();
        } else {
            retryCount++;
            scheduleTimeout();
            doDiscoverServices();
        }
    }


    private void doDiscoverServices() {
        // A null gatt still uses up an attempt and arms the timer, so timeouts keep advancing the
        // count.
        if (gatt != null) {
            gatt.discoverServices();
            Log.d("RetryManager", "第 " + retryCount + " 次调用目标函数");
        }
    }

    public void retryOnFailure(String reason) {
        cancelTimeout();
        if (retryCount < MAX_RETRY_COUNT) {
            Log.w("RetryManager", "操作失败，准备重试: " + reason);
            retry();
        } else {
            callback.onRetryError("重试次数耗尽: " + reason);
            callback.onRetriesExhausted();
        }
    }
    public interface RetryCallback {
        void onSuccess();
        void onRetriesExhausted();
        void onRetryError(String errorMessage);
    }
}
