/*
 * Tests WebviewActivity, the in-app page for goods. From the home list it loads the goods URL with
 * its title and share button, and reports goods_click with the category it came from. It also
 * shows the loading box and blocks images around page loads, reports one buy from order pages, and
 * lets the fav button add and remove a goods row. Without goods data, fav and share are hidden.
 * The back key steps through web history or starts MainActivity. A page opened from search has no
 * title, and two order pages still send only one buy event.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.widget.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import servers.AppServer;

public class WebviewTest extends AppTestBase {

	@Test
	public void webviewFromHomeList() {
		// Taps the home list item at index 1; the GoodsDetailTest helper returns the intent this
		// started.
		Intent intent = GoodsDetailTest.tapHomeGoods(launch(), 1);
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
		WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView w = (WebView) a.findViewById(R.id.myWebview);
		assertEquals("http://127.0.0.1:1/goods/101.html", shadowOf(w).getLastLoadedUrl());
		assertEquals("手机淘宝网", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.shareBtn).getVisibility());
		waitFor(() -> AppServer.events("goods_click").stream().anyMatch(e -> "101".equals(e.fields.get("goods_id"))
				&& "category".equals(e.fields.get("from")) && "2".equals(e.fields.get("category_id"))));

		WebViewClient client = shadowOf(w).getWebViewClient();
		View loading = a.findViewById(R.id.downloadStatusBox);
		client.onPageStarted(w, "http://127.0.0.1:1/goods/101.html", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, loading.getVisibility());
		client.onPageFinished(w, "http://127.0.0.1:1/goods/101.html");
		// onPageFinished does not hide the box at once. Network images stay blocked until the box
		// goes later, and only then are they allowed.
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(w.getSettings().getBlockNetworkImage());
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertFalse(w.getSettings().getBlockNetworkImage());

		// Any other URL is loaded in the same WebView.
		client.shouldOverrideUrlLoading(w, "https://example.invalid/item");
		assertEquals("https://example.invalid/item", shadowOf(w).getLastLoadedUrl());

		// Two order-page URLs in a row must give exactly one buy event for goods 101, as checked
		// further down.
		client.onPageStarted(w, "https://mclient.alipay.com/pay", null);
		client.onPageStarted(w, "https://m.jd.com/order/submit", null);
		waitFor(() -> GoodsDetailTest.hasEvent("buy", "101"));
		a.findViewById(R.id.favBtn).performClick();
		// The first fav click inserts the goods row and the second deletes it, so the button
		// toggles.
		assertEquals(1, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "101"));
		waitFor(() -> GoodsDetailTest.hasEvent("store", "101"));
		assertEquals(1, AppServer.events("buy").stream().filter(e -> "101".equals(e.fields.get("goods_id"))).count());
		a.findViewById(R.id.favBtn).performClick();
		assertEquals(0, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "101"));
	}

	@Test
	public void withoutGoodsAndBack() {
		Intent intent = new Intent(app, WebviewActivity.class).putExtra("path", "http://127.0.0.1:1/p")
				.putExtra("type", "1");
		WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		// Keys other than back are not consumed and start nothing.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(shadowOf(a).getNextStartedActivity());
		// With type "1" and no goods data, fav and share are both hidden.
		assertEquals(View.GONE, a.findViewById(R.id.favBtn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shareBtn).getVisibility());
		ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.myWebview));
		w.pushEntryToHistory("http://127.0.0.1:1/a");
		w.pushEntryToHistory("http://127.0.0.1:1/b");
		// With two history entries, back calls goBack once.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, w.getGoBackInvocations());
		w.pushEntryToHistory("http://s.click.taobao.com/t");
		w.pushEntryToHistory("http://127.0.0.1:1/c");
		// Once the two entries above are on top, back does not go back again (the count stays 1)
		// and starts MainActivity instead.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, w.getGoBackInvocations());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The back button also starts MainActivity, and neither path finishes the activity.
		a.findViewById(R.id.backBtn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}

	/** A search result's item opens the page without a title; two order pages report one buy. */
	@Test
	public void untitledPageFromSearchReportsOneBuy() {
		Tab2Activity tab = SearchTabTest.openTab(launch());
		((EditText) tab.findViewById(R.id.inputEditText)).setText("连衣裙");
		tab.findViewById(R.id.searchBtn).performClick();
		SearchGoodsListActivity s = Robolectric.buildActivity(SearchGoodsListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = ((PullDownView) s.findViewById(R.id.fall_listview)).getListView();
		// Waits until the adapter holds at least one row beyond its header and footer.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// A null view is passed; the click is handled by position alone.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(null, intent.getStringExtra("title"));
		WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView w = (WebView) a.findViewById(R.id.myWebview);
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, "https://mclient.alipay.com/pay", null);
		client.onPageStarted(w, "https://m.jd.com/order/submit", null);
		waitFor(() -> AppServer.events("buy").size() > 0);
		// An extra 300 ms gives a second buy event time to arrive before the count is checked.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(1, AppServer.events("buy").size());
	}
}
