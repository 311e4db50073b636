// Stand-in for the Umeng update SDK. No update service is asked: the newest version is named by the
// system properties "update.versionCode" and "update.versionName", and nothing is downloaded.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static boolean sAutoPopup = true;
	private static boolean sOnlyWifi = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * Status 0: newer version (with a response), 1: none newer, 2: wifi required but not on wifi,
	 * 3: no answer (no newest version named). The result is delivered later on the main thread.
	 */
	public static void update(final Context context) {
		int status;
		UpdateResponse response = null;
		if (sOnlyWifi && !isWifi(context)) {
			status = 2;
		} else {
			Integer newest = null;
			try {
				// A missing or non-numeric update.versionCode throws NumberFormatException here
				// and ends as status 3, which Umeng gives only when its update server does not
				// answer.
				newest = Integer.valueOf(System.getProperty("update.versionCode"));
			} catch (NumberFormatException e) {
			}
			if (newest == null) {
				status = 3;
			} else if (newest > currentVersionCode(context)) {
				status = 0;
				response = new UpdateResponse();
				response.version = System.getProperty("update.versionName", "");
				response.versionCode = newest;
			} else {
				status = 1;
			}
		}
		final int resultStatus = status;
		final UpdateResponse result = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(resultStatus, result);
				}
				if (sAutoPopup && resultStatus == 0) {
					showUpdateDialog(context, result);
				}
			}
		});
	}

	/**
	 * Only a close button: unlike Umeng's update dialog, no download is offered.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("新版本 " + response.version + " 已发布")
				.setPositiveButton("关闭", null)
				.show();
	}

	private static int currentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
