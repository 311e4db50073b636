/*
 * Tests GoodsDetailActivity: the texts and visibilities it builds from a Goods parcel, the
 * favourite button against Goods_Table, sharing, buying through WebviewActivity, and the events
 * reported to AppServer. A detail screen comes either from a real tap on the home list
 * (tapHomeGoods) or from a hand-built Goods (open(id, discount)). The static helpers are also used
 * by the favourites, exit and other tests.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.widget.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servers.AppServer;

public class GoodsDetailTest extends AppTestBase {

	/** Taps goods row i+1 of the home tab's first page and returns the intent it started. */
	static Intent tapHomeGoods(MainActivity main, int position) {
		// The home tab's first ViewPager page is found by the "android:switcher:<pager
		// id>:<index>" tag that FragmentPagerAdapter gives its fragments.
		Tab1Activity tab1 = (Tab1Activity) main.getLocalActivityManager().getActivity("index");
		View page = tab1.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + tab1.mViewPager.getId() + ":0").getView();
		ListView list = ((PullDownView) page.findViewById(R.id.fall_listview)).getListView();
		// Waits until at least six goods rows are present, not counting header and footer views,
		// so that the tapped position exists.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 6);
		idleFor(50);
		shadowOf(list).performItemClick(position);
		return shadowOf(main).getNextStartedActivity();
	}

	static boolean hasEvent(String name, String goodsId) {
		// Matches on the goods_id field alone, so any event of that name for the goods counts,
		// whatever its other fields hold.
		return AppServer.events(name).stream().anyMatch(e -> goodsId.equals(e.fields.get("goods_id")));
	}

	private GoodsDetailActivity open(Intent intent) {
		return Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
	}

	private String text(GoodsDetailActivity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// A view that is not VISIBLE yields null, so one assertion covers both whether a part is
		// shown and what it says.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void detailFromHomeList() {
		Intent intent = tapHomeGoods(launch(), 3);
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		GoodsDetailActivity a = open(intent);
		assertEquals("高腰显瘦女半身裙", text(a, R.id.nameTextView));
		assertEquals("￥45.0", text(a, R.id.currentPriceTextView));
		TextView old = (TextView) a.findViewById(R.id.oldPriceTextView);
		assertEquals("￥90.0", old.getText().toString());
		// The old price must be drawn struck through, which is checked with the paint flag rather
		// than the text.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("5.0折", text(a, R.id.discountTextView));
		assertEquals("98.5%", text(a, R.id.haopinglvTextView));
		assertEquals(null, text(a, R.id.baoyouTextView));
		assertEquals("满99减10", text(a, R.id.cuxiaoTextView));
		assertEquals("正品保障", text(a, R.id.fuwuTextView));
		assertEquals("高腰显瘦女半身裙，浙江 杭州发货。", text(a, R.id.introTextView).trim());
		assertEquals(View.VISIBLE, a.findViewById(R.id.productView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imageView).getVisibility());
		// The goods_info report must carry goods 103, category 2 and from=category, the values of
		// the home list the tap came from.
		waitFor(() -> AppServer.events("goods_info").stream().anyMatch(e -> "103".equals(e.fields.get("goods_id"))
				&& "2".equals(e.fields.get("category_id")) && "category".equals(e.fields.get("from"))));

		a.findViewById(R.id.favBtn).performClick();
		assertEquals(1, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "103"));
		waitFor(() -> hasEvent("store", "103"));
		// A second tap removes the stored row, so the button toggles the favourite rather than
		// adding it again.
		a.findViewById(R.id.favBtn).performClick();
		assertEquals(0, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "103"));

		a.findViewById(R.id.shareBtn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("高腰显瘦女半身裙 ￥45.0"));

		a.findViewById(R.id.buyBtn).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), buy.getComponent().getClassName());
		// Buying opens the goods url in WebviewActivity, passing the Goods and the category id
		// along.
		assertEquals("http://127.0.0.1:1/goods/103.html", buy.getStringExtra("path"));
		assertEquals(103, ((Goods) buy.getParcelableExtra("goods")).getId());
		assertEquals("2", buy.getStringExtra("categoryid"));
	}

	/**
	 * Builds a Goods with only the fields the screen reads. Empty baoyou, cuxiao, fuwu and intro
	 * plus haoping "0" drive the hidden cases, and both image paths point at the local test
	 * server.
	 */
	private GoodsDetailActivity open(int id, String discount) {
		Goods g = new Goods();
		g.setId(id);
		g.setName("g" + id);
		g.setDiscount(discount);
		g.setBaoyou("");
		g.setCuxiao("");
		g.setFuwu("");
		g.setHaoping("0");
		g.setIntro("");
		g.setBigimagepath("http://127.0.0.1:1/img/a.jpg");
		g.setMiddleimagepath("http://127.0.0.1:1/img/a.jpg");
		return open(new Intent(app, GoodsDetailActivity.class).putExtra("goods", g));
	}

	/** Saves goods 1..n as the favourite screens do, newest last. */
	static void addRows(int n) {
		// Ids always run from 1, so a second call repeats ids 1..n rather than continuing after
		// them.
		for (int i = 1; i <= n; i++) {
			ContentValues v = new ContentValues();
			v.put("id", i);
			v.put("name", "n" + i);
			v.put("url", "http://127.0.0.1:1/goods/" + i + ".html");
			RuntimeEnvironment.getApplication().getContentResolver().insert(Shopping.Goods_Table.CONTENT_URI, v);
		}
	}

	@Test
	public void hiddenPartsAndSingleImage() {
		// Both an empty discount and "0" must hide the discount view, while haoping "0" is still
		// shown as "0%".
		for (String d : new String[] { "", "0" }) {
			GoodsDetailActivity a = open(7, d);
			assertEquals(null, text(a, R.id.discountTextView));
			assertEquals(null, text(a, R.id.baoyouTextView));
			assertEquals(null, text(a, R.id.cuxiaoTextView));
			assertEquals(null, text(a, R.id.fuwuTextView));
			assertEquals("0%", text(a, R.id.haopinglvTextView));
			assertEquals(View.GONE, a.findViewById(R.id.productView).getVisibility());
			// With these goods the product view gives way to the single image view.
			assertEquals(View.VISIBLE, a.findViewById(R.id.imageView).getVisibility());
		}
	}

	@Test
	public void favouriteOncePerIdAndLimit() {
		// Screens a and b are both opened before either click, so b's click must see a's row in
		// the table and leave only one row for id 77.
		addRows(30);
		GoodsDetailActivity a = open(77, "");
		GoodsDetailActivity b = open(77, "");
		a.findViewById(R.id.favBtn).performClick();
		b.findViewById(R.id.favBtn).performClick();
		assertEquals(1, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "77"));

		// After 30 seeded rows plus id 77, the new id 78 is refused: the limit toast shows and no
		// row is stored.
		GoodsDetailActivity c = open(78, "");
		c.findViewById(R.id.favBtn).performClick();
		assertEquals("收藏商品已达上限！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "78"));
	}
}
