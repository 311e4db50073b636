/*
 * Drives AlbumListActivity, the paged goods list of one category, opened from a push or from the
 * message center. The helpers scroll to the last row to trigger the next page, pull the list down
 * to refresh, and wait for a given number of goods rows. The tests cover paging to the end,
 * refresh, item and back clicks, and the empty-category panel. They also cover recovery after a
 * failed first or later page load, using withData to break the served goods for a while.
 */
package com.tortemex.shopping.ui;

import static com.tortemex.shopping.receiver.MyReceiverTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.receiver.MyReceiverTest;
import com.tortemex.shopping.widget.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import servers.AppServer;

public class AlbumListTest extends AppTestBase {

	private static AlbumListActivity open(Intent intent) {
		// setup runs create, start and resume with the given intent, so the list starts loading at
		// once.
		return Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
	}

	/** Waits for this many goods rows (the footer not counted). */
	private static void waitForRows(ListView lv, int rows) {
		// Header and footer views are subtracted, so rows counts goods only.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
		idleFor(50);
	}

	/** Scrolls to the last goods row; binding it asks for the next page. */
	private static void toEnd(ListView lv) {
		// Selects the last goods row, just above the footer.
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		idleFor(50);
	}

	private static void pull(PullDownView pdv) {
		// A downward drag from y 20 to 300 in steps of 40, long enough to count as a pull to
		// refresh on release.
		pdv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 300; y += 40) {
			pdv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pdv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
		idleFor(50);
	}

	@Test
	public void categoryFromPushPagesRefreshesAndOpensGoods() {
		launch();
		AlbumListActivity album = open(MyReceiverTest.push(app, "今日半价", "2", "0"));
		PullDownView pdv = (PullDownView) album.findViewById(R.id.fall_listview);
		ListView lv = pdv.getListView();
		waitForRows(lv, 6);
		// the home page reports category 2 too
		waitFor(() -> AppServer.events("type_click").size() == 2);
		// Worked paging: the first page gives 6 rows and the second gives 12. The third brings
		// only 2, giving 14, and one more scroll to the end finds nothing further.
		for (int rows : new int[] { 12, 14 }) {
			toEnd(lv);
			waitForRows(lv, rows);
		}
		// Cleared so the wait below sees only a toast raised by this last scroll.
		ShadowToast.reset();
		toEnd(lv);
		waitFor(() -> "已显示全部商品".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at 14, so the empty last page added no rows.
		waitForRows(lv, 14);

		lv.setSelection(0);
		idleFor(50);
		// Pulling from the top reloads only the first page, so the list drops back to 6 rows.
		pull(pdv);
		waitForRows(lv, 6);
		// The first goods row comes after the headers, so its position equals the header count.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
		Intent web = shadowOf(album).getNextStartedActivity();
		opens(WebviewActivity.class, web);
		assertEquals("http://127.0.0.1:1/goods/101.html", web.getStringExtra("path"));
		assertEquals("2", web.getStringExtra("categoryid"));
		assertNotNull(web.getParcelableExtra("goods"));

		album.findViewById(R.id.backBtn).performClick();
		// Back from a push-opened list starts MainActivity and finishes; back from a
		// message-center list, below, only finishes.
		opens(MainActivity.class, shadowOf(album).getNextStartedActivity());
		assertTrue(album.isFinishing());
	}

	@Test
	public void messageCategoryReturnsToCallerAndEmptyCategorySaysSo() {
		MessageCenterActivity center = MessageCenterTest.center(MoreTabTest.moreTab(launch()));
		// The first message opens an album; its started intent is replayed to build the activity.
		shadowOf((ListView) center.findViewById(R.id.messageListView)).performItemClick(0);
		AlbumListActivity album = open(shadowOf(center).getNextStartedActivity());
		waitForRows(((PullDownView) album.findViewById(R.id.fall_listview)).getListView(), 3);
		assertEquals("夏季热卖促销开场", ((TextView) album.findViewById(R.id.titleTextView)).getText().toString());
		album.findViewById(R.id.backBtn).performClick();
		assertTrue(album.isFinishing());
		assertNull(shadowOf(album).getNextStartedActivity());

		// Category 9 has no goods, which shows the no-result panel without the refresh button,
		// unlike the failed load in the next test.
		AlbumListActivity empty = open(MyReceiverTest.push(app, "买二送一", "9", "0"));
		waitFor(() -> empty.findViewById(R.id.noResultLayout).getVisibility() == View.VISIBLE);
		assertEquals("没有相关商品!", ((TextView) empty.findViewById(R.id.no_desc_textview)).getText().toString());
		assertEquals(View.GONE, empty.findViewById(R.id.refreshBtn).getVisibility());
	}

	/** A failed load shows the no-result panel; 刷新 with the server back lists the goods without it. */
	@Test
	public void refreshAfterFailureHidesNoResultPanel() {
		launch();
		AlbumListActivity[] album = new AlbumListActivity[1];
		// Goods are removed only while the album opens, so its first load fails and the refresh
		// after the block finds them again.
		withData(data -> data.remove("goods"), () -> {
			album[0] = open(MyReceiverTest.push(app, "今日半价", "2", "0"));
			waitFor(() -> album[0].findViewById(R.id.noResultLayout).getVisibility() == View.VISIBLE);
		});
		album[0].findViewById(R.id.refreshBtn).performClick();
		PullDownView pdv = (PullDownView) album[0].findViewById(R.id.fall_listview);
		waitForRows(pdv.getListView(), 6);
		assertEquals(View.VISIBLE, pdv.getVisibility());
		assertEquals(View.GONE, album[0].findViewById(R.id.noResultLayout).getVisibility());
	}

	/** A next page that fails comes on the next scroll to the end. */
	@Test
	public void failedNextPageComesOnTheNextTry() {
		launch();
		AlbumListActivity album = open(MyReceiverTest.push(app, "今日半价", "2", "0"));
		ListView lv = ((PullDownView) album.findViewById(R.id.fall_listview)).getListView();
		waitForRows(lv, 6);
		withData(data -> data.remove("goods"), () -> {
			toEnd(lv);
			// The footer text returns to 加载更多 once the failed page load ends, which lets a later
			// scroll try again.
			waitFor(() -> "加载更多".equals(((TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getText().toString()));
		});
		// Scrolling away and back to the end retries the page that failed, taking the list from 6
		// to 12 rows.
		lv.setSelection(0);
		idleFor(50);
		toEnd(lv);
		waitForRows(lv, 12);
	}
}
