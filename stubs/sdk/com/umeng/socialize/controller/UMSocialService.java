// Stand-in for the Umeng social SDK. In place of the share panel, openShare opens the system share
// chooser (ACTION_SEND) with the content, the content URL and the image URL as text.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private UMImage mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage image) {
		mShareMedia = image;
	}

	/**
	 * forceLogin and the removed platforms are ignored: the system chooser lists every app taking
	 * text/plain, unlike Umeng's panel, which leaves removed platforms out.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder();
		if (mShareContent != null) {
			text.append(mShareContent);
		}
		if (mConfig.getContentUrl() != null) {
			text.append(" ").append(mConfig.getContentUrl());
		}
		if (mShareMedia != null && mShareMedia.getUrl() != null) {
			text.append(" ").append(mShareMedia.getUrl());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
