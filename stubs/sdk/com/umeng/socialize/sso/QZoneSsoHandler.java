// Stand-in for the Umeng social SDK: the QZone SSO handler, which signs in nowhere.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5701;

	public QZoneSsoHandler(Activity activity) {
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
