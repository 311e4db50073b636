// Stand-in for the Umeng social SDK: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only EMAIL, unlike Umeng's enum of many platforms.
	 */
	EMAIL
}
