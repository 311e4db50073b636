/*
 * Builds a request signature: the parameter list is sorted by name in place, the pairs with a
 * non-blank value are concatenated as name then value between two copies of the secret, and the
 * MD5Util.MD5 result of that string is upper-cased.
 */
package com.tortemex.shopping.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestPostData {
	private static String mTag = "RequestSign";

	/**
	 * 按名称排序 所有参数
	 * 
	 * @param post
	 */
	private static void sortAllParams(List<BasicNameValuePair> post) {
		
		// Sorts the caller's own list, and the sort is stable, so duplicate names keep their input
		// order.
		Collections.sort(post, new Comparator<NameValuePair>() { // 排序

			@Override
			public int compare(NameValuePair b1, NameValuePair b2) {
				return b1.getName().compareTo(b2.getName());
			}
		});
	}

	/**
	 * 拼接所有非空参数（名称+值），首尾加上appSecret
	 * 
	 * @param appSecret
	 * @param post
	 */
	private static String linkAllParams(String appSecret,
			List<BasicNameValuePair> post) {
		StringBuilder result = new StringBuilder();
		result.append(appSecret);
		for (int i = 0; i < post.size(); i++) {
			// A value that is blank after trimming drops both its name and its value, and a null
			// value throws NullPointerException here.
			if (post.get(i).getValue().trim().length() == 0) {
				if (L.DEBUG)
					L.e(mTag, "[61] ");
				continue;
			}
			result.append(post.get(i).getName());
			result.append(post.get(i).getValue());
		}
		result.append(appSecret);
		return result.toString();
	}
	
	/**
	 * 生成POST参数签名（MD5，大写）
	 * 
	 * @param appSecret
	 * @param postParams
	 */
	public static String MakePostData(String appSecret, List<BasicNameValuePair> postParams) {
		// Example: secret S with b=2, a=1 and c=" " sorts to a, b, c and signs the string Sa1b2S.
		sortAllParams(postParams);//按键排序
		
		//拼接字符串
		return MD5Util.MD5(linkAllParams(appSecret, postParams)).toUpperCase();
	}
	
}
