// Stand-in for the JPush client SDK. Nothing is registered with a push service here: pushes arrive
// as the broadcast cn.jpush.android.intent.MESSAGE_RECEIVED, sent locally with the EXTRA_* keys.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

	private static String sAlias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	// 只保存别名, 不上报
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// The tags argument is ignored here, while JPush would send the tags to its service along
		// with the alias.
		sAlias = alias;
		Log.i(TAG, "alias=" + alias);
	}

	public static String getAlias() {
		return sAlias;
	}

	public static void activityStopped(Activity activity) {
	}
}
