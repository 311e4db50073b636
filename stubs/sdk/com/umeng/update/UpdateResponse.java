// Stand-in for the Umeng update SDK: the newest version named by the system properties
// "update.versionName" and "update.versionCode".
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public int versionCode;
}
