/*
 * Shadow that makes SdkSandboxActivityAuthority.isSdkSandboxActivityIntent answer false for any
 * context and intent, so activity starts through LocalActivityManager always take the ordinary
 * path.
 */
package com.tortemex.shopping.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: no intent is an SDK sandbox activity, so LocalActivityManager can start the
 * tab activities of MainActivity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
