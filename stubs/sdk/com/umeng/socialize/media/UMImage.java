// Stand-in for the Umeng social SDK: an image to share, kept only as its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
