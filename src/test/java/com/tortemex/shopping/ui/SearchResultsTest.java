/*
 * Exercises the search results screen. A search is started from the search tab, and
 * SearchGoodsListActivity is built from the intent it started. The test then waits for the list to
 * fill from the stub server. It checks how the first row is formatted, that paging stops at ten
 * items, that an item click opens WebviewActivity and reports goods_click, and that a pull-down
 * refreshes back to the first page. Without a stored key, the no-result panel shows instead.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.widget.PullDownView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import servers.AppServer;

public class SearchResultsTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void searchPagesOpensItemAndRefreshes() {
		Tab2Activity tab = SearchTabTest.openTab(launch());
		((EditText) tab.findViewById(R.id.inputEditText)).setText("连衣裙");
		tab.findViewById(R.id.searchBtn).performClick();
		SearchGoodsListActivity s = Robolectric.buildActivity(SearchGoodsListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		PullDownView pdv = (PullDownView) s.findViewById(R.id.fall_listview);
		ListView list = pdv.getListView();
		// The ListView's adapter is a HeaderViewListAdapter because of the pull-down header and
		// footer, so counts come from the wrapped adapter and never include those rows.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 6);
		// getChildAt(0) returns null until rows have been laid out, so the looper idles briefly
		// first.
		idleFor(50);
		View row = list.getChildAt(0);
		assertEquals("韩版修身雪纺连衣裙", text(row, R.id.titleTextView));
		assertEquals("￥69.00", text(row, R.id.priceTextView));
		assertEquals("￥128.00", text(row, R.id.oldpriceTextView));
		assertTrue((((TextView) row.findViewById(R.id.oldpriceTextView)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The discount is the new price over the old: 69 / 128 = 0.539, shown with one decimal as
		// 5.4.
		assertEquals("5.4折", text(row, R.id.discountTextView));

		// Asking for the last row (position 5 of 6) loads the next page, which adds four items.
		// Asking for row 9 of those 10 finds nothing more, so the end-of-list toast appears and
		// the count stays 10.
		adapter.getView(5, null, list);
		waitFor(() -> adapter.getCount() == 10);
		adapter.getView(9, null, list);
		waitFor(() -> "已显示全部商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, adapter.getCount());

		list.performItemClick(row, 0, 0);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/click/20101", web.getStringExtra("path"));
		waitFor(() -> AppServer.events("goods_click").stream().anyMatch(e -> "20101".equals(e.fields.get("goods_id"))));

		// A drag from y=20 to y=300 in 40-pixel steps, a 280-pixel pull, then release; the refresh
		// reloads only the first page of 6.
		pdv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 300; y += 40) {
			pdv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pdv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
		waitFor(() -> adapter.getCount() == 6);
	}

	/** Without a stored key the gateway refuses the sign; the screen shows the no-result panel. */
	@Test
	public void noKeyStoredShowsNoResults() {
		SearchGoodsListActivity s = Robolectric.buildActivity(SearchGoodsListActivity.class,
				new Intent(app, SearchGoodsListActivity.class).putExtra("keyword", "连衣裙")).setup().get();
		View panel = s.findViewById(R.id.noResultLayout);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("没有搜索到相关商品!", text(s.getWindow().getDecorView(), R.id.no_desc_textview));
		assertEquals(View.GONE, s.findViewById(R.id.fall_listview).getVisibility());
	}

}
