// Stand-in for the Umeng social SDK: keeps the share settings locally (SSO handlers by request
// code, the WeChat content URL, removed platforms). No platform is contacted.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
	private Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();
	private Set<SHARE_MEDIA> mRemoved = new HashSet<SHARE_MEDIA>();
	private String mContentUrl;

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}

	/**
	 * appId is ignored, and both WeChat methods set the one content URL, so the later call decides
	 * what openShare appends.
	 */
	public void supportWXPlatform(Context context, String appId, String contentUrl) {
		mContentUrl = contentUrl;
	}

	public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		mContentUrl = contentUrl;
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		Collections.addAll(mRemoved, platforms);
	}

	String getContentUrl() {
		return mContentUrl;
	}
}
