// Stand-in for the Umeng social SDK: the Tencent Weibo SSO handler, which signs in nowhere.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5703;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
