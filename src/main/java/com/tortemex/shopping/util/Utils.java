/*
 * Collects stateless helpers: a toast, building and parsing URL queries, and turning ratings,
 * discounts and message times into display text. The two number formatters share oneDecimal, which
 * writes a count of tenths as text, and they return a default instead of throwing when their input
 * does not parse.
 */
package com.tortemex.shopping.util;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	// 热门搜索词的颜色
	public static final int[] KEYWORDS_COLOR = { 0xFFE5503C, 0xFF2A9D5C,
			0xFF2F7BD6, 0xFFF0901E, 0xFF9552C4, 0xFFD63D87 };

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The url followed by the params as its query, or the url alone when there are none.
	 */
	public static String getUrlWithParams(String url, RequestParams params) {
		String query = params == null ? "" : params.toString();
		if (query.length() == 0) {
			return url;
		}
		return url + "?" + query;
	}

	/**
	 * Name/value pairs of the query and of the fragment, e.g. "...#access_token=a&refresh_token=b".
	 * Values are URL-decoded; a later name replaces an earlier one.
	 */
	public static Map<String, String> getUrlParams(String url) {
		Map<String, String> result = new HashMap<String, String>();
		String base = url;
		String fragment = null;
		// The fragment is split off first, so a '?' inside it is not taken as the start of the
		// query.
		int hash = url.indexOf('#');
		if (hash >= 0) {
			base = url.substring(0, hash);
			fragment = url.substring(hash + 1);
		}
		int question = base.indexOf('?');
		if (question >= 0) {
			putParams(result, base.substring(question + 1));
		}
		if (fragment != null) {
			putParams(result, fragment);
		}
		return result;
	}

	private static void putParams(Map<String, String> result, String query) {
		for (String pair : query.split("&")) {
			// Empty pieces from "a=1&&b=2" or a trailing '&' are skipped; a piece without '=' maps
			// to "", and "a=b=c" keeps "b=c" as the value.
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// 无法解码时保留原值
			}
			result.put(name, value);
		}
	}

	/**
	 * 好评率，例如 "98.5%"；三项都为 0 或为空时为 "0%"。
	 */
	public static String getHaoping(String haoping, String zhongping, String chaping) {
		int good = parseInt(haoping);
		int total = good + parseInt(zhongping) + parseInt(chaping);
		if (total <= 0) {
			return "0%";
		}
		// Works in tenths of a percent: counts 197, 2 and 1 give 197000/200 = 985 tenths, shown as
		// "98.5%"; 200, 0 and 0 give 1000 tenths, shown as "100%".
		return oneDecimal(Math.round(good * 1000.0 / total)) + "%";
	}

	/**
	 * 列表显示的消息时间：当天为 "HH:mm"，其他日子为 "yyyy-MM-dd"。
	 */
	public static String getShowTime(String add_time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(add_time);
		} catch (ParseException e) {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(add_time);
			} catch (ParseException e1) {
				return add_time;
			}
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Compares calendar days as formatted text in the default time zone, so a message from
		// earlier today shows a time like "09:05" and an older one shows its date.
		if (day.format(date).equals(day.format(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		return day.format(date);
	}

	/**
	 * 折扣（"折"前的数字）：100 与 75 得 "7.5"，100 与 80 得 "8"；没有折扣或价格缺失时为 ""。
	 */
	public static String getDiscount(String price, String promotionPrice) {
		double p;
		double promotion;
		try {
			p = Double.parseDouble(price.trim());
			promotion = Double.parseDouble(promotionPrice.trim());
		} catch (Exception e) {
			return "";
		}
		// Also keeps a zero price out of the division below.
		if (p <= 0 || promotion >= p) {
			return "";
		}
		// Rounds the price ratio to tenths: 100 and 68 give 68 tenths, shown as "6.8"; 99.9 and 50
		// give round(50.05) = 50 tenths, shown as "5".
		return oneDecimal(Math.round(promotion * 100 / p));
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// tenths → text with one decimal, without a trailing ".0"
	private static String oneDecimal(long tenths) {
		// E.g. 985 gives "98.5" and 80 gives "8".
		if (tenths % 10 == 0) {
			return String.valueOf(tenths / 10);
		}
		return (tenths / 10) + "." + (tenths % 10);
	}
}
