/*
 * Tests MessageCenterActivity, reached from the more tab's message button. It lists MESSAGE_TABLE
 * rows with a time and a colour, and a tap opens an album or a web page while reporting a banner
 * event. center() is shared with other tests to open the screen from a Tab4Activity.
 */
package com.tortemex.shopping.ui;

import static com.tortemex.shopping.receiver.MyReceiverTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import servers.AppServer;

public class MessageCenterTest extends AppTestBase {

	/** The screen the more tab's message button opens. */
	static MessageCenterActivity center(Tab4Activity tab) {
		tab.findViewById(R.id.broadcastBtn).performClick();
		// The intent the button started is used to build the real screen; idleFor(50) lets its
		// list fill before rows are read.
		MessageCenterActivity center = Robolectric
				.buildActivity(MessageCenterActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		idleFor(50);
		return center;
	}

	@Test
	public void messagesListedAndOpened() {
		Tab4Activity tab = MoreTabTest.moreTab(launch());
		Date now = new Date();
		String url = "http://127.0.0.1:1/notice/1002";
		ContentValues cv = new ContentValues();
		cv.put("title", "今日新品");
		cv.put("url", url);
		cv.put("type", "0");
		// add_time is written in the "yyyy-MM-dd HH:mm:ss" form and set to now, which the list
		// then shows as clock time only.
		cv.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		app.getContentResolver().insert(Shopping.MESSAGE_TABLE.CONTENT_URI, cv);
		MessageCenterActivity center = center(tab);
		ListView list = (ListView) center.findViewById(R.id.messageListView);
		// The already stored message and this one give two rows, the older one first.
		assertEquals(2, list.getChildCount());
		// The older message shows its date, while today's shows only HH:mm of now. The time text
		// is black for the first row and red for the new one.
		String[] times = { "2013-07-01", new SimpleDateFormat("HH:mm").format(now) };
		String[] titles = { "夏季热卖促销开场", "今日新品" };
		int[] colors = { Color.BLACK, Color.RED };
		for (int i = 0; i < 2; i++) {
			TextView time = (TextView) list.getChildAt(i).findViewById(R.id.timeTextView);
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.descTextView);
			assertEquals(times[i], time.getText().toString());
			assertEquals(titles[i], title.getText().toString());
			assertEquals(colors[i], time.getCurrentTextColor());
		}

		// The first message targets category 5 and opens AlbumListActivity. The second carries a
		// url and opens it in WebviewActivity. Each tap adds one banner event, in order.
		shadowOf(list).performItemClick(0);
		Intent album = shadowOf(center).getNextStartedActivity();
		opens(AlbumListActivity.class, album);
		assertEquals("5", album.getStringExtra("categoryid"));
		waitFor(() -> AppServer.events("banner").size() == 1);
		assertEquals("5", AppServer.events("banner").get(0).fields.get("category_id"));

		shadowOf(list).performItemClick(1);
		Intent web = shadowOf(center).getNextStartedActivity();
		opens(WebviewActivity.class, web);
		assertEquals(url, web.getStringExtra("path"));
		waitFor(() -> AppServer.events("banner").size() == 2);
		assertEquals(url, AppServer.events("banner").get(1).fields.get("goods_url"));

		center.findViewById(R.id.backBtn).performClick();
		assertTrue(center.isFinishing());
	}
}
