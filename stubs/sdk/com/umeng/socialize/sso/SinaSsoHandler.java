// Stand-in for the Umeng social SDK: the Sina Weibo SSO handler, which signs in nowhere.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5702;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
