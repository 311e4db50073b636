/*
 * Empty shadows for TabHost and TabSpec. With no methods declared, Robolectric runs the framework
 * code for both, while TabHost keeps the ViewGroup shadow behaviour it inherits.
 */
package com.tortemex.shopping.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: replaces Robolectric's recording TabHost and TabSpec with the real ones, so
 * MainActivity's tabs create their activities.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
