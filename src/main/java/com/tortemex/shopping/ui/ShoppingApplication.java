/*
 * Acts as the process-wide hub: onCreate publishes this instance through a static field and
 * configures the shared image loader, so getInstance and the static getChannel, getVersionName and
 * getVersionCode work only after the framework has created the Application. It also keeps the
 * activities registered through addActivity so exit can finish them together.
 */
package com.tortemex.shopping.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例，记录已打开的界面，初始化图片加载器。
 */
public class ShoppingApplication extends Application {

	/**
	 * Null until onCreate runs; the static helpers below read it without a check.
	 */
	private static ShoppingApplication mInstance = null;

	/**
	 * Private and emptied only by exit, so registered activities stay referenced until then.
	 */
	private List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		initImageLoader();
	}

	public static ShoppingApplication getInstance() {
		return mInstance;
	}

	public Context getContext() {
		return getApplicationContext();
	}

	// 记录界面，退出时统一关闭
	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/**
	 * Finishes every added activity. The process itself is left running.
	 */
	public void exit() {
		// Iterates a copy and clears the field first, so an activity that registers itself or
		// calls exit while finishing cannot disturb the loop.
		List<Activity> activities = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 渠道号，取自清单中的 UMENG_CHANNEL；没有时为 ""。
	 */
	public static String getChannel() {
		try {
			ApplicationInfo info = mInstance.getPackageManager().getApplicationInfo(
					mInstance.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, so the method then falls through
			// to "".
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		// Gives "" rather than null when the package lookup fails.
		return info == null ? "" : info.versionName;
	}

	public static String getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo() {
		try {
			return mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 图片加载器只初始化一次
	private void initImageLoader() {
		// Returns early if the loader already holds a configuration, keeping the first one.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}
}
