/*
 * Tests the MessageView pop-up on the home tab. The newest unshown message appears five seconds
 * after launch and stays until 35 seconds, the close button or a tap. Showing it sets has_show to
 * 1, so it shows once. A tap leads to an album, a web page or the message centre, depending on the
 * message. Each popup() call builds a fresh MainActivity to see what a new launch shows.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.widget.MessageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import servers.AppServer;

public class MessagePopupTest extends AppTestBase {

	private static MessageView popup(MainActivity main) {
		// The pop-up lives in the home tab's layout ("index"), not in MainActivity's own views.
		return (MessageView) main.getLocalActivityManager().getActivity("index").findViewById(R.id.messageView);
	}

	private static MessageView popup() {
		return popup(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private void addMessage(String id, String url) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("title", "消息" + id);
		v.put("url", url);
		v.put("has_show", "0");
		v.put("type", "0");
		app.getContentResolver().insert(Shopping.MESSAGE_TABLE.CONTENT_URI, v);
	}

	private Intent tap(MessageView view) {
		view.findViewById(R.id.descTextView).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void newestMessageShowsAfterFiveSecondsAndOpensItsAlbum() {
		MessageView view = popup(launch());
		// Hidden at 4.9 s and shown at 5.0 s, which pins the delay at five seconds.
		idleFor(4900);
		assertEquals(View.GONE, view.getVisibility());
		idleFor(100);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("夏季热卖促销开场", ((TextView) view.findViewById(R.id.descTextView)).getText().toString());
		// Showing message 1001 sets its has_show to 1, which is what keeps it from popping up on
		// later launches.
		assertEquals(1, count(Shopping.MESSAGE_TABLE.CONTENT_URI, "id=? AND has_show=?", "1001", "1"));
		Intent album = tap(view);
		// A tap both hides the pop-up and opens the message's album for category 5.
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(AlbumListActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("5", album.getStringExtra("categoryid"));
		waitFor(() -> !AppServer.events("banner").isEmpty());
		assertEquals("5", AppServer.events("banner").get(0).fields.get("category_id"));
	}

	@Test
	public void messageHidesAfterHalfAMinuteOrOnCloseAndShowsOnce() {
		MessageView view = popup(launch());
		// Still shown at 34 s and gone at 35 s: appearing at 5 s, it stays for 30 s.
		idleFor(34000);
		assertEquals(View.VISIBLE, view.getVisibility());
		idleFor(1000);
		assertEquals(View.GONE, view.getVisibility());
		// 已显示过的消息不再弹出
		view = popup();
		idleFor(5000);
		assertEquals(View.GONE, view.getVisibility());
		// Message 1002, unshown, appears on the next launch, and the close button hides it at
		// once.
		addMessage("1002", "");
		view = popup();
		idleFor(5000);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.findViewById(R.id.closeBtn).performClick();
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void messageWithUrlOpensWebViewOtherwiseMessageCentre() {
		MainActivity main = launch();
		// Message 1002 is added before the five seconds pass, and it is the one shown instead of
		// 1001, so the newest unshown message wins.
		addMessage("1002", "http://127.0.0.1:1/notice/1002");
		idleFor(5000);
		Intent web = tap(popup(main));
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/notice/1002", web.getStringExtra("path"));
		waitFor(() -> !AppServer.events("banner").isEmpty());
		assertEquals("http://127.0.0.1:1/notice/1002", AppServer.events("banner").get(0).fields.get("goods_url"));
		// Message 1003 has an empty url, so a tap falls back to MessageCenterActivity.
		addMessage("1003", "");
		MessageView view = popup();
		idleFor(5000);
		assertEquals(MessageCenterActivity.class.getName(), tap(view).getComponent().getClassName());
	}

	/** Leaving before the pop-up shows stops the horn's blinking and the pop-up's countdown. */
	@Test
	public void leavingStopsTheHornAndThePopup() {
		MessageView view = popup(launch());
		ImageView horn = (ImageView) view.findViewById(R.id.lbImageView);
		// The activity is destroyed before five seconds. The horn's drawable id must stay the same
		// for 400 ms, the pop-up never shows, and 1001 keeps has_show 0.
		mainController.pause().stop().destroy();
		int shown = shadowOf(horn.getDrawable()).getCreatedFromResId();
		idleFor(400);
		assertEquals(shown, shadowOf(horn.getDrawable()).getCreatedFromResId());
		idleFor(5000);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(1, count(Shopping.MESSAGE_TABLE.CONTENT_URI, "id=? AND has_show=?", "1001", "0"));
	}
}
