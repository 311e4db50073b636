/*
 * Logs errors only while DEBUG is true; DEBUG starts as the build's debug flag and, being public
 * and not final, can be changed at runtime.
 */
package com.tortemex.shopping.util;

import android.util.Log;

import com.tortemex.shopping.BuildConfig;

/**
 * 日志开关
 */
public class L {

	public static boolean DEBUG = BuildConfig.DEBUG;

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
