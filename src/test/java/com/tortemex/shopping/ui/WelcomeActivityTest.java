/*
 * Tests WelcomeActivity's start-up. A first launch stores the current server URLs, sets the push
 * alias and adds one launcher shortcut. It seeds default categories and a banner into empty
 * tables, then after a delay opens MainActivity and finishes. Background requests then fill
 * categories, banners, messages, the cover URL, keywords, app key and start-up id, and report a
 * start_up_new event. Later launches show the cached cover, keep the user's category changes, add
 * no shortcut and send only uid and from. Broken or missing answers leave stored data alone.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping.AD_TABLE;
import com.tortemex.shopping.database.Shopping.Category_Table;
import com.tortemex.shopping.database.Shopping.MESSAGE_TABLE;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import servers.AppServer;
import servers.Servers;
import servers.StubData;

public class WelcomeActivityTest extends AppTestBase {
	private static final String COVER = "http://127.0.0.1:1/cover/welcome.jpg";

	@Test
	public void firstLaunchStoresServerDataAndOpensMain() throws Exception {
		// Stale values are seeded so the checks show that the welcome screen overwrites them.
		settings().saveStringValue("base", "http://old/");
		settings().saveStringValue("statistics", "http://old/count/");
		// Clears the alias so the check below sees the one the welcome screen sets.
		JPushInterface.setAliasAndTags(app, null, null);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(Servers.base(), settings().getStringValue("base", ""));
		assertEquals(Servers.statistics(), settings().getStringValue("statistics", ""));
		// The alias is the MD5 of channel, "&" and version name ("market&1.2.62") as 32 lowercase
		// hex digits; %032x restores leading zeros that BigInteger drops.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("market&1.2.62".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), JPushInterface.getAlias());
		assertEquals(1, shortcuts());
		assertFalse(prefs().getBoolean("isfirst", true));
		// 空表先写入默认分类和横幅
		assertEquals(5, count(Category_Table.CONTENT_URI, null));
		assertEquals(1, count(AD_TABLE.CONTENT_URI, "categoryId=?", "30"));

		// Waits 1.5 s, past the welcome delay, before expecting MainActivity.
		idleFor(1500);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// Waits until every background request has stored its data.
		waitFor(() -> count(Category_Table.CONTENT_URI, "categoryId=?", "20") > 0 && count(AD_TABLE.CONTENT_URI, "categoryId=?", "20") > 0
				&& count(MESSAGE_TABLE.CONTENT_URI, null) > 0 && !prefs().getString("welcome_url", "").isEmpty()
				&& !settings().getStringValue("keywords", "").isEmpty() && !settings().getStringValue("TAOBAO_SECRET", "").isEmpty()
				&& !settings().getStringValue("start_up_id", "").isEmpty());
		assertEquals(COVER, prefs().getString("welcome_url", ""));
		// The table grows from the 5 defaults to 6 rows, all of type 1 and added.
		assertEquals(6, count(Category_Table.CONTENT_URI, "type=? AND alreadyAdd=?", "1", "1"));
		assertEquals(6, count(Category_Table.CONTENT_URI, null));
		assertEquals(3, count(AD_TABLE.CONTENT_URI, null));
		assertEquals(StubData.array("keywords").toString(), settings().getStringValue("keywords", ""));
		assertEquals("21480016", settings().getStringValue("TAOBAO_APPKEY", ""));
		assertEquals("6f48446bbd8133b4b934938a69d50265", settings().getStringValue("TAOBAO_SECRET", ""));
		// Message 1001 is stored as not yet shown (has_show 0), with type 1 and category 5.
		assertEquals(1, count(MESSAGE_TABLE.CONTENT_URI, "id=? AND has_show=? AND type=? AND categoryId=?", "1001", "0", "1", "5"));

		List<AppServer.Event> startUps = AppServer.events("start_up_new");
		assertEquals(1, startUps.size());
		Map<String, String> f = startUps.get(0).fields;
		// operators 和 ip 取不到时不发
		assertTrue(f.toString(), f.keySet().containsAll(Arrays.asList("uid", "versioncode", "versionname", "channel", "model", "os",
				"resolution", "networktype", "from")));
		// These come from the stub device and build: version code 62 and name 1.2.62.
		assertEquals(Arrays.asList("860000000000001", "62", "1.2.62", "market"),
				Arrays.asList(f.get("uid"), f.get("versioncode"), f.get("versionname"), f.get("channel")));
		// The resolution is sent as width*height in digits.
		assertTrue(f.get("resolution"), f.get("resolution").matches("\\d+\\*\\d+"));
		// Stored ids are "u" or "s" followed by digits.
		assertTrue(settings().getStringValue("uid", "").matches("u\\d+"));
		assertTrue(settings().getStringValue("start_up_id", "").matches("s\\d+"));
	}

	@Test
	public void nextLaunchShowsCoverKeepsRemovedCategoryAndSendsUid() {
		// A full first launch, so the second one finds stored data.
		launch();
		String uid = settings().getStringValue("uid", "");
		String startUp = settings().getStringValue("start_up_id", "");
		int shortcuts = shortcuts();
		// 用户删掉的分类
		ContentValues removed = new ContentValues();
		removed.put("alreadyAdd", 0);
		// Category 15 is marked not added and 20 is deleted, as a user would. Events are then
		// cleared so only the next start-up is counted.
		app.getContentResolver().update(Category_Table.CONTENT_URI, removed, "categoryId=?", new String[] { "15" });
		app.getContentResolver().delete(Category_Table.CONTENT_URI, "categoryId=?", new String[] { "20" });
		AppServer.clearEvents();

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The image loader loads the cover URL saved by the first launch. startsWith is used, so
		// anything appended after the URL still matches.
		String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) welcome.findViewById(R.id.rootImageView));
		assertTrue(shown, shown != null && shown.startsWith(COVER));
		// No new shortcut on a later launch.
		assertEquals(shortcuts, shortcuts());
		idleFor(1500);
		// Waits until the refetch brings category 20 back and a new start-up id is stored.
		waitFor(() -> count(Category_Table.CONTENT_URI, "categoryId=?", "20") > 0
				&& !startUp.equals(settings().getStringValue("start_up_id", "")));
		// The refetch does not re-add category 15, so only 5 rows stay added.
		assertEquals(1, count(Category_Table.CONTENT_URI, "categoryId=? AND alreadyAdd=?", "15", "0"));
		assertEquals(5, count(Category_Table.CONTENT_URI, "alreadyAdd=?", "1"));
		// The message is not stored twice.
		assertEquals(1, count(MESSAGE_TABLE.CONTENT_URI, null));
		List<AppServer.Event> startUps = AppServer.events("start_up_new");
		assertEquals(1, startUps.size());
		// Later start-ups send only uid and from, and the uid is unchanged.
		assertEquals(new HashSet<String>(Arrays.asList("uid", "from")), startUps.get(0).fields.keySet());
		assertEquals(uid, startUps.get(0).fields.get("uid"));
		assertEquals(uid, settings().getStringValue("uid", ""));
	}

	@Test
	public void failingAnswersLeaveStoredData() {
		launch();
		String startUp = settings().getStringValue("start_up_id", "");
		String keywords = settings().getStringValue("keywords", "");
		// 分类和横幅答坏的 JSON，其余请求答 404
		withData(data -> {
			data.add("categories", JsonParser.parseString("[1]"));
			data.add("banners", JsonParser.parseString("[\"x\"]"));
			for (String k : new String[] {"cover", "keywords", "notice", "taobaoInfo"}) {
				data.remove(k);
			}
		}, () -> {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			idleFor(1500);
			// A new start_up_id shows that the round of requests ran. The extra second lets late
			// answers land before the checks.
			waitFor(() -> !startUp.equals(settings().getStringValue("start_up_id", "")));
			long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
		});
		// Every count and value equals what the first launch stored, so neither the bad JSON nor
		// the 404s changed anything.
		assertEquals(COVER, prefs().getString("welcome_url", ""));
		assertEquals(keywords, settings().getStringValue("keywords", ""));
		assertEquals("21480016", settings().getStringValue("TAOBAO_APPKEY", ""));
		assertEquals(6, count(Category_Table.CONTENT_URI, "alreadyAdd=?", "1"));
		assertEquals(1, count(AD_TABLE.CONTENT_URI, "categoryId=?", "20"));
		assertEquals(3, count(AD_TABLE.CONTENT_URI, null));
		assertEquals(1, count(MESSAGE_TABLE.CONTENT_URI, null));
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private int shortcuts() {
		// Counts the launcher install-shortcut broadcasts sent so far.
		return (int) shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}
}
