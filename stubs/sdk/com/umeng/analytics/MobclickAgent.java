// Stand-in for the Umeng analytics SDK. Nothing is reported: events are only logged, and the online
// parameters come from the Java system properties "online.<key>" ("" where unset).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return System.getProperty("online." + key, "");
	}

	public static void onError(Context context) {
	}

	/**
	 * Empty; Umeng times each session between onResume and onPause.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String value) {
		Log.i(TAG, "onEvent " + eventId + "=" + value);
	}
}
