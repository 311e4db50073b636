// Stand-in for the Umeng social SDK: an SSO handler with its own request code. There is no sign-in
// service here, so a returned result is ignored.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
