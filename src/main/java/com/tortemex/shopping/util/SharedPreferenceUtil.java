/*
 * Wraps one private SharedPreferences file behind a lock-guarded cached instance bound to the
 * application context; callers read strings with a default and write them with a synchronous
 * commit.
 */
package com.tortemex.shopping.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，全部存放在同一个偏好文件中。
 */
public class SharedPreferenceUtil {

	private static final String PREFS_NAME = "shopping_settings";

	/**
	 * One shared instance, bound to the application context. A different application context
	 * (a new Application) gets a fresh instance.
	 */
	private static SharedPreferenceUtil mSingleton = null;
	private static Object lock = new Object();

	private Context mContext;
	private SharedPreferences mPreferences;

	private SharedPreferenceUtil(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// 单例
	public static SharedPreferenceUtil getInstance(Context context) {
		// Normalises to the application context first, so passing an Activity neither keeps that
		// Activity nor creates a new instance per Activity.
		Context appContext = context.getApplicationContext();
		synchronized (lock) {
			if (mSingleton == null || mSingleton.mContext != appContext) {
				mSingleton = new SharedPreferenceUtil(appContext);
			}
		}
		return mSingleton;
	}

	public String getStringValue(String key, String def) {
		return mPreferences.getString(key, def);
	}

	public void saveStringValue(String key, String value) {
		// commit writes to disk before returning and blocks the calling thread; its success flag
		// is dropped.
		mPreferences.edit().putString(key, value).commit();
	}
}
