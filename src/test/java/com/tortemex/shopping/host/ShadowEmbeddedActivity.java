/*
 * Shadow for every Activity that makes getParent fall back to the activity's own mParent field
 * when Robolectric's shadow reports no parent. Activities embedded through LocalActivityManager
 * then see their group.
 */
package com.tortemex.shopping.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: an activity embedded in an ActivityGroup gets its group from getParent(), as
 * on a device (Tab1Activity casts it to MainActivity).
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Robolectric's parent wins when it is set; otherwise the framework field is read, which
		// is still null for a top-level activity.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
