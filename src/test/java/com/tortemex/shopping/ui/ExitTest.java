/*
 * Checks the double-Back exit from the home tab. A first Back shows a toast, and a second Back
 * after the window only toasts again. A second Back inside the window starts MyService, finishes
 * the embedded tab screens and ends in a leave event on AppServer. The service is driven by hand
 * afterwards, so that its report can be checked against the start_up_id saved at launch.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import servers.AppServer;

public class ExitTest extends AppTestBase {

	@Test
	public void secondBackWithinWindowReportsLeaveAndClosesScreens() throws Exception {
		MainActivity main = launch();
		String startUp = settings().getStringValue("start_up_id", "");
		TabWidget tabs = ((TabHost) main.findViewById(R.id.main_tabhost)).getTabWidget();
		// Opening tab 2 and then returning to tab 0 creates the "sc" screen, so getActivity("sc")
		// has a screen to check for finishing later.
		tabs.getChildTabViewAt(2).performClick();
		tabs.getChildTabViewAt(0).performClick();
		idleFor(50);
		Activity favourites = main.getLocalActivityManager().getActivity("sc");
		Activity home = main.getLocalActivityManager().getActivity("index");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		int toasts = ShadowToast.shownToastCount();

		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出去逛街", ShadowToast.getTextOfLatestToast());
		// 超过 2.5 秒的第二次只再提示
		Thread.sleep(2600);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(home.isFinishing());

		// This Back follows the previous one at once, inside the window, so it exits without
		// adding a toast: the count stays at toasts + 2.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertTrue(favourites.isFinishing());
		// The started service is only recorded as an intent, so it is built and given one start
		// command by hand before its leave event can reach AppServer.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		waitFor(() -> !AppServer.events("leave").isEmpty());
		assertEquals(Collections.singletonMap("start_up_id", startUp), AppServer.events("leave").get(0).fields);
	}
}
