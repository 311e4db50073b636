/*
 * Builds the setting keys under which a list's last refresh time is stored.
 */
package com.tortemex.shopping.ui.config;

public class ConfigCache {

	/**
	 * 列表上次刷新时间在设置中的键，例如分类 5 为 "refresh_time_5"。
	 */
	public static String getCacheDecodeString(String id) {
		return "refresh_time_" + id;
	}
}
