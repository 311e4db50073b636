/*
 * Prepares each Robolectric test to run the app against the local servers from the servers
 * package. Before every test, pointAtServers starts them, writes their addresses into the system
 * properties and stored settings the app reads, grants the phone-state permission and sets a
 * device id. Tests then call launch to get past the welcome screen once the startup sync is done,
 * openTab to switch tabs, and withData to change the servers' data for one action. Waiting is done
 * by idling the main looper, where the network callbacks are delivered.
 */
package com.tortemex.shopping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.ui.MainActivity;
import com.tortemex.shopping.ui.WelcomeActivity;
import com.tortemex.shopping.util.SharedPreferenceUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import servers.AppServer;
import servers.Servers;
import servers.StubData;

/**
 * Starts the replacement servers once, points the online parameters and the stored settings at
 * them, and plays the device's part: permissions granted at install, a device id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	/** The controller of the MainActivity that launch() opened, to stop or destroy it as a user does. */
	protected ActivityController<MainActivity> mainController;

	@Before
	public void pointAtServers() {
		Servers.start();
		System.setProperty("online.base", Servers.base());
		System.setProperty("online.statistics", Servers.statistics());
		System.setProperty("online.showcate", "1");
		System.setProperty("online.autoUpdate", "");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The same addresses go into the stored settings as well as the system properties, so code
		// reading either one reaches the local servers.
		settings().saveStringValue("base", Servers.base());
		settings().saveStringValue("statistics", Servers.statistics());
		// Clears the recorded server events so each test's failure messages show only its own
		// requests.
		AppServer.clearEvents();
	}

	protected SharedPreferenceUtil settings() {
		return SharedPreferenceUtil.getInstance(app);
	}

	/** Runs the main looper until the condition holds; callbacks of the network arrive there. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(condition, () -> "condition not reached in time");
	}

	protected static void waitFor(BooleanSupplier condition, Supplier<String> failure) {
		// Up to 30 seconds of wall-clock time. Each round idles the main looper and then sleeps 20
		// ms to give background threads time to progress.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checks once more after the loop, so a timeout fails with the supplied message, which is
		// only built at that point.
		assertTrue(failure.get(), condition.getAsBoolean());
	}

	/** Lets the main looper's clock run, as the screens' delayed posts expect. */
	protected static void idleFor(long millis) {
		// Advances the looper's clock, so posts delayed by up to millis run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected int count(android.net.Uri uri, String selection, String... selectionArgs) {
		Cursor c = app.getContentResolver().query(uri, null, selection, selectionArgs, null);
		try {
			// The cursor is closed even if getCount throws.
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * Starts the app from its launcher activity, lets the splash pass and the sync answers arrive,
	 * and follows into the activity the splash opens.
	 */
	protected MainActivity launch() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 1500 ms of looper time lets the splash's delayed post start the next activity, whose
		// Intent is then read.
		idleFor(1500);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Waits for every part of the startup sync: the stored startup id, app key and keywords,
		// at least one message row, and a category that only the server supplies. The failure
		// message lists each part, so a timeout shows which one is missing.
		waitFor(() -> !TextUtils.isEmpty(settings().getStringValue("start_up_id", ""))
				&& !TextUtils.isEmpty(settings().getStringValue("TAOBAO_APPKEY", ""))
				&& !TextUtils.isEmpty(settings().getStringValue("keywords", ""))
				&& count(Shopping.MESSAGE_TABLE.CONTENT_URI, null) > 0
				&& count(Shopping.Category_Table.CONTENT_URI, "categoryName=?", SERVER_ONLY_CATEGORY) > 0,
				() -> "sync incomplete: start_up_id=" + settings().getStringValue("start_up_id", "")
						+ " key=" + settings().getStringValue("TAOBAO_APPKEY", "")
						+ " keywords=" + settings().getStringValue("keywords", "").length()
						+ " messages=" + count(Shopping.MESSAGE_TABLE.CONTENT_URI, null)
						+ " categories=" + count(Shopping.Category_Table.CONTENT_URI, null)
						+ " events=" + AppServer.events());
		// Built from the splash's Intent, so MainActivity receives the same extras as it does in
		// the app.
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		return mainController.get();
	}

	/** Shows tab n of MainActivity, as a tap on it does, and returns that tab's activity. */
	protected static Activity openTab(MainActivity main, int n) {
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(n);
		// Gives the tab's activity time to finish starting before it is read.
		idleFor(50);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the action while the replacement servers' data set holds the change, then restores it. */
	protected static void withData(Consumer<JsonObject> change, Runnable action) {
		JsonObject data = StubData.root();
		// A deep copy, so changes made inside nested objects of data do not reach the saved
		// values.
		JsonObject saved = data.deepCopy();
		try {
			change.accept(data);
			action.run();
		} finally {
			// Puts back every top-level key the data held before; it runs in finally, so a failing
			// action still restores them.
			for (String key : saved.keySet()) {
				data.add(key, saved.get(key));
			}
		}
	}

	/** The name of a category that only the server gives out (not one of the seeded rows). */
	protected static final String SERVER_ONLY_CATEGORY = "居家日用";
}
