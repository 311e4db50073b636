/*
 * Tests the home tab, Tab1Activity: the category titles above its ViewPager, the paged goods lists
 * in each page's PullDownView, the banner carousel, where taps lead, and the reports sent to
 * AppServer. Helpers find a page by its FragmentPagerAdapter tag and count goods rows without
 * header and footer views. Tests drive loading by scrolling a list to its end and then waiting for
 * the server's answer. Each test calls home() first, because every helper reads tab1.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.config.ConfigCache;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.ui.fragment.IndexFragment;
import com.tortemex.shopping.widget.PullDownView;
import com.tortemex.shopping.widget.ViewFlow;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import servers.AppServer;

public class HomeTest extends AppTestBase {
	private Tab1Activity tab1;

	private void home(MainActivity main) {
		tab1 = (Tab1Activity) main.getLocalActivityManager().getActivity("index");
	}

	private Fragment page(int n) {
		return tab1.getSupportFragmentManager().findFragmentByTag("android:switcher:" + tab1.mViewPager.getId() + ":" + n);
	}

	private PullDownView list(int n) {
		return (PullDownView) page(n).getView().findViewById(R.id.fall_listview);
	}

	private ViewGroup tabs() {
		// The title views are the children of the first child of the above_indicator view's first
		// child. This walk depends on that nesting.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) tab1.findViewById(R.id.above_indicator)).getChildAt(0)).getChildAt(0);
	}

	private static int goods(PullDownView p) {
		ListView lv = p.getListView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls the last goods row into view, as a user reaching the end does. */
	private static void toEnd(PullDownView p) {
		// Index getCount() - 2 skips the trailing footer view and lands on the last goods row,
		// which is what starts the next page load.
		p.getListView().setSelection(p.getListView().getCount() - 2);
		idleFor(50);
	}

	private static String footer(ListView lv) {
		// The last adapter position is the footer, whose text tells the load state, such as "加载更多"
		// or "已显示全部".
		return ((TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getText().toString();
	}

	private static boolean typeClicked(String type) {
		return AppServer.events("type_click").stream().anyMatch(e -> type.equals(e.fields.get("type")));
	}

	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void homeShowsAddedCategoriesAndPagesTheirGoods() {
		home(launch());
		String titles = "";
		for (int i = 0; i < tabs().getChildCount(); i++) {
			titles += ((TextView) tabs().getChildAt(i)).getText() + ",";
		}
		assertEquals("今日半价,货到付款,10元包邮,热卖促销,买二送一,居家日用,", titles);
		// The selected tab is told apart by its 0xffe4393c text colour, here on the first title.
		assertEquals(0xffe4393c, ((TextView) tabs().getChildAt(0)).getCurrentTextColor());
		assertTrue(page(0) instanceof IndexFragment);
		PullDownView p = list(0);
		// Pages arrive six goods at a time. The count goes 6, 12, then 14 when a short page of two
		// ends the list and the footer switches to "已显示全部". typeClicked("2") confirms the first
		// category was reported.
		waitFor(() -> goods(p) == 6 && typeClicked("2"));
		toEnd(p);
		waitFor(() -> goods(p) == 12);
		toEnd(p);
		waitFor(() -> goods(p) == 14);
		toEnd(p);
		ListView lv = p.getListView();
		waitFor(() -> "已显示全部".equals(footer(lv)));
		assertEquals(14, goods(p));
		// 请求失败时保留已列出的商品
		((Handler) ReflectionHelpers.getField(page(0), "mHandler")).sendEmptyMessage(2);
		idleFor(50);
		// Message 2 on the page's handler is the failure path. Neither the row count nor the
		// list's visibility may change.
		assertEquals(14, goods(p));
		assertEquals(View.VISIBLE, p.getVisibility());
		// 下拉刷新重新取第0页，下拉头显示上次刷新时间
		lv.smoothScrollToPosition(0);
		// Gives the smooth scroll time to reach row 0 before the drag starts.
		idleFor(2000);
		// The last-refresh time is stored under the key ConfigCache derives for category "2". The
		// pull header shows it after "最后更新: ".
		settings().saveStringValue(ConfigCache.getCacheDecodeString("2"), "07-01 10:00");
		long t = SystemClock.uptimeMillis();
		// One DOWN at y=20 and MOVEs in 40px steps up to y=300 form a single 280px downward drag,
		// with all events sharing time stamp t.
		for (int y = 20; y <= 300; y += 40) {
			MotionEvent e = MotionEvent.obtain(t, t, y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0);
			p.dispatchTouchEvent(e);
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals("最后更新: 07-01 10:00", ((TextView) ((ViewGroup) p.getChildAt(0)).getChildAt(1)).getText().toString());
		// The refresh fetches page 0 again, so the 14 rows shrink back to the first page.
		waitFor(() -> goods(p) < 14);
	}

	@Test
	public void bannerCarouselFlowsAndOpensItsTarget() {
		home(launch());
		ViewFlow flow = list(0).getAdvertiseView().getViewFlow();
		assertEquals(View.VISIBLE, list(0).getAdvertiseView().getVisibility());
		assertEquals(3, flow.getSideBuffer());
		TextView title = (TextView) flow.getChildAt(1).findViewById(R.id.adTitle);
		assertEquals("热卖促销", title.getText().toString());
		// Child 1 is the banner in view. Its first item targets category 5 and opens
		// AlbumListActivity.
		flow.getChildAt(1).performClick();
		Intent album = shadowOf(tab1).getNextStartedActivity();
		assertEquals(AlbumListActivity.class.getName(), cls(album));
		assertEquals("5", album.getStringExtra("categoryid"));
		// The banner is unchanged at 5 s and has moved on by 6 s, so it advances between five and
		// six seconds. The new item opens its goods url in WebviewActivity.
		idleFor(5000);
		assertEquals("热卖促销", ((TextView) flow.getChildAt(1).findViewById(R.id.adTitle)).getText().toString());
		idleFor(1000);
		assertEquals("雪纺连衣裙限时抢", ((TextView) flow.getChildAt(1).findViewById(R.id.adTitle)).getText().toString());
		flow.getChildAt(1).performClick();
		Intent web = shadowOf(tab1).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), cls(web));
		assertEquals("http://127.0.0.1:1/goods/108.html", web.getStringExtra("path"));
		// Each banner tap reports one event: the album one carries category_id and the web one
		// goods_url, in the order tapped.
		waitFor(() -> AppServer.events("banner").size() == 2);
		assertEquals("5", AppServer.events("banner").get(0).fields.get("category_id"));
		assertEquals("http://127.0.0.1:1/goods/108.html", AppServer.events("banner").get(1).fields.get("goods_url"));
	}

	@Test
	public void goodsOpenByTheirSourceAndEveryPageReports() {
		home(launch());
		PullDownView p = list(0);
		PullDownView p1 = list(1);
		// Page 1 is already built beside page 0, as ViewPager keeps the neighbouring page, so both
		// lists load without switching tabs.
		waitFor(() -> goods(p) == 6 && goods(p1) == 3);
		idleFor(50);
		// 首页列表有广告头，第1行是第一件商品（手机淘宝网）
		ListView lv = p.getListView();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent web = shadowOf(tab1).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), cls(web));
		assertEquals("http://127.0.0.1:1/goods/101.html", web.getStringExtra("path"));
		assertEquals("2", web.getStringExtra("categoryid"));
		// 分类页没有广告头，第0行是115（天猫）
		ListView lv1 = p1.getListView();
		lv1.performItemClick(lv1.getChildAt(0), 0, 0);
		Intent detail = shadowOf(tab1).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), cls(detail));
		// The category page's goods opens GoodsDetailActivity with category 15, while the first
		// page's goods opened WebviewActivity with category 2.
		assertEquals("15", detail.getStringExtra("categoryid"));
		// 空分类显示无结果
		tabs().getChildAt(4).performClick();
		idleFor(50);
		// Tab 4 selects category 9. The wait covers both its type_click report and the no-result
		// layout that replaces the list.
		waitFor(() -> typeClicked("9") && page(4).getView().findViewById(R.id.noResultLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(4).getVisibility());
	}

	/** A next page that fails comes on the next scroll to the end, on the first page and on a category page. */
	@Test
	public void failedNextPageComesOnTheNextTry() {
		// For the whole body, every type 2 goods is also added as type 15, so page 0 and page 1
		// both have enough goods for a second page. Iterating a deep copy lets goods.add run
		// during the loop.
		withData(data -> {
			JsonArray goods = data.getAsJsonArray("goods");
			for (JsonElement g : goods.deepCopy()) {
				if ("2".equals(g.getAsJsonObject().get("type").getAsString())) {
					g.getAsJsonObject().addProperty("type", "15");
					goods.add(g);
				}
			}
		}, () -> {
			home(launch());
			for (int n = 0; n < 2; n++) {
				PullDownView p = list(n);
				waitFor(() -> goods(p) == 6);
				// The goods are removed only while scrolling to the end, so that next-page request
				// fails and the footer shows "加载更多" again.
				withData(data -> data.remove("goods"), () -> {
					toEnd(p);
					waitFor(() -> "加载更多".equals(footer(p.getListView())));
				});
				// Back to the top and to the end again, now with the goods restored, the retried
				// request must bring the list to 12 rows.
				p.getListView().setSelection(0);
				idleFor(50);
				toEnd(p);
				waitFor(() -> goods(p) == 12);
			}
		});
	}

	/** The next page's answer comes after the user has left: it is dropped without a crash. */
	@Test
	public void lateAnswerAfterLeavingIsDropped() {
		home(launch());
		PullDownView p = list(1);
		waitFor(() -> goods(p) == 3);
		Fragment page = page(1);
		// MainActivity is destroyed before a page-1 answer (message 1 with an empty list) is
		// delivered. The list must keep its 3 rows and nothing may throw.
		mainController.pause().stop().destroy();
		((Handler) ReflectionHelpers.getField(page, "mHandler")).obtainMessage(1, new ArrayList<Goods>()).sendToTarget();
		idleFor(50);
		assertEquals(3, goods(p));
	}

	@Test
	public void categoryExtraOpensThatPage() {
		launch();
		// A MainActivity started with categoryid "5" must open page 3, category 5's place in the
		// list, and colour that tab as selected.
		home(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("categoryid", "5")).setup().get());
		assertEquals(3, tab1.mViewPager.getCurrentItem());
		assertEquals(0xffe4393c, ((TextView) tabs().getChildAt(3)).getCurrentTextColor());
	}
}
