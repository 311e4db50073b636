/*
 * Tests MainActivity's tab host: four tabs tagged index, ss, sc and zh hold Tab1 to Tab4Activity,
 * and the icons swap on selection. It also follows a pushed message through to a notification that
 * opens a home category. Finally it checks the startup update dialog against the online.autoUpdate
 * setting.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.jpush.android.api.JPushInterface;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void tabsShowTheirScreensAndPushedCategoryOpensItsPage() {
		MainActivity main = launch();
		LocalActivityManager screens = main.getLocalActivityManager();
		TabWidget tabs = ((TabHost) main.findViewById(R.id.main_tabhost)).getTabWidget();
		String[] tags = {"index", "ss", "sc", "zh"};
		Class<?>[] types = {Tab1Activity.class, Tab2Activity.class, Tab3Activity.class, Tab4Activity.class};
		int[] normal = {R.drawable.tabbar1_selector, R.drawable.tabbar2_selector, R.drawable.tabbar3_selector, R.drawable.tabbar4_selector};
		int[] selected = {R.drawable.tabbar1s, R.drawable.tabbar2s, R.drawable.tabbar3s, R.drawable.tabbar4s};
		assertEquals(4, tabs.getTabCount());
		assertEquals(0, ((Tab1Activity) screens.getActivity("index")).mViewPager.getCurrentItem());
		// Tabs are clicked from last to first so that every click changes the selection, including
		// the final return to tab 0, which was current at launch.
		for (int i = 3; i >= 0; i--) {
			tabs.getChildTabViewAt(i).performClick();
			idleFor(50);
			assertTrue(tags[i], types[i].isInstance(screens.getActivity(tags[i])));
			for (int j = 0; j < 4; j++) {
				View icon = ((ViewGroup) tabs.getChildTabViewAt(j)).getChildAt(0);
				// Only the clicked tab shows its "s" drawable and the others keep their selector.
				// The message "i/j" names the failing pair.
				assertEquals(i + "/" + j, j == i ? selected[j] : normal[j], shadowOf(icon.getBackground()).getCreatedFromResId());
			}
		}

		// 推送类型 2 打开首页的某个分类（5 是服务器列表的第四个）
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra(JPushInterface.EXTRA_TITLE, "热卖促销")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "5").putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "2");
		// A content type "2" push makes the receiver post a notification. Replaying its
		// PendingIntent starts MainActivity, whose home pager must stand at page 3.
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(3, ((Tab1Activity) fromPush.getLocalActivityManager().getActivity("index")).mViewPager.getCurrentItem());
	}

	@Test
	public void updateCheckRunsUnlessOnlineVersionIsBelowOurs() {
		MainActivity main = launch();
		// These properties set the version the update check sees; the finally block clears them so
		// later tests start without them.
		System.setProperty("update.versionCode", "63");
		System.setProperty("update.versionName", "1.2.63");
		try {
			// Each value runs a fresh MainActivity. Only "61" leaves no dialog, while "", "abc",
			// "62" and "63" all show "发现新版本", so empty or non-numeric values do not stop the
			// check.
			for (String online : new String[] {"", "abc", "62", "63", "61"}) {
				System.setProperty("online.autoUpdate", online);
				// Resetting makes getLatestAlertDialog return null unless this pass showed a
				// dialog.
				ShadowAlertDialog.reset();
				Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
				shadowOf(Looper.getMainLooper()).idle();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(online, "61".equals(online) ? null : "发现新版本", dialog == null ? null : shadowOf(dialog).getTitle().toString());
			}
		} finally {
			System.clearProperty("update.versionCode");
			System.clearProperty("update.versionName");
		}
	}
}
