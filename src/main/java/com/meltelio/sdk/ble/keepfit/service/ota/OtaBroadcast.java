package com.meltelio.sdk.ble.keepfit.service.ota;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts of an OTA transfer. The service's receiver takes ACTION_OTA_STATUS with either an
 * "error" or a "progress" (percent) extra and hands it to onGetOtaUpdate; ACTION carries a "step"
 * to the worker.
 */
public class OtaBroadcast {
	public static final String ACTION_OTA_STATUS = "com.meltelio.sdk.ble.keepfit.ACTION_OTA_STATUS";
	public static final String ACTION = "com.meltelio.sdk.ble.keepfit.ACTION_OTA_STEP";

	public static void sendProgress(Context context, int progress) {
		Intent intent = new Intent(ACTION_OTA_STATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra("progress", progress);
		context.sendBroadcast(intent);
	}

	public static void sendError(Context context, int error) {
		Intent intent = new Intent(ACTION_OTA_STATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra("error", error);
		context.sendBroadcast(intent);
	}
}
