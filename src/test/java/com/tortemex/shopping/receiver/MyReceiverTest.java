/*
 * Tests how MyReceiver turns a push message broadcast into a notification whose PendingIntent
 * opens a screen chosen by the content type. The static helpers build the broadcast and deliver it
 * by idling the main looper. They check that exactly one notification was posted with the title as
 * its ticker text, then return the intent that notification would start. AlbumListTest reuses push
 * and opens to open screens from pushes.
 */
package com.tortemex.shopping.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.ui.AlbumListActivity;
import com.tortemex.shopping.ui.MainActivity;
import com.tortemex.shopping.ui.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

public class MyReceiverTest extends AppTestBase {
	public static void opens(Class<?> screen, Intent intent) {
		// Compares class names only, so extras and flags are not checked here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	static Intent message(String title, String message, String type) {
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		push.putExtra(JPushInterface.EXTRA_TITLE, title);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		push.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type);
		return push;
	}

	static ShadowNotificationManager notifications(Application app) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Sends a push; returns the intent its notification opens. */
	public static Intent push(Application app, String title, String message, String type) {
		app.sendBroadcast(message(title, message, type));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// notifications are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Every push in a test must leave exactly one notification, so a later push replaces the
		// earlier one instead of adding to it.
		assertEquals(1, notifications(app).size());
		Notification n = notifications(app).getAllNotifications().get(0);
		assertEquals(title, n.tickerText);
		// getSavedIntent gives the intent the PendingIntent was built from, without starting it.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void pushOpensTheScreenOfItsType() {
		// type 3 first: Robolectric's PendingIntent update keeps earlier extras
		Intent open = push(app, "首页", "", "3");
		opens(MainActivity.class, open);
		assertFalse(open.hasExtra("categoryid"));
		// Type 0 opens the category list with the message as categoryid, type 1 opens the web view
		// with the message as path, and type 2 opens the main screen with the message as
		// categoryid.
		open = push(app, "热卖", "5", "0");
		opens(AlbumListActivity.class, open);
		assertEquals("5", open.getStringExtra("categoryid"));
		open = push(app, "好货", "http://127.0.0.1:1/goods/101.html", "1");
		opens(WebviewActivity.class, open);
		assertEquals("http://127.0.0.1:1/goods/101.html", open.getStringExtra("path"));
		open = push(app, "半价", "2", "2");
		opens(MainActivity.class, open);
		assertEquals("2", open.getStringExtra("categoryid"));
	}

	@Test
	public void pushWithoutTypeOrOtherActionPostsNothing() {
		// A null content type posts no notification.
		app.sendBroadcast(message("无类型", "5", null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications(app).size());
		// Called directly because the action differs: a notification-received action with a valid
		// type still posts nothing.
		new MyReceiver().onReceive(app, message("别的", "5", "0").setAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
		assertEquals(0, notifications(app).size());
	}
}
