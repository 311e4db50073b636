/*
 * Launches the app, finds the first category page of the home tab and waits for its goods list to
 * fill. It then prints the category titles, the goods rows, the banner rows stored in the ad
 * table, a few settings values and the statistics events the AppServer recorded. Last, it draws
 * the whole window into a bitmap and writes it as a PNG under target. The list must have loaded
 * before its adapter is read, because every printed section comes from what that launch fetched
 * and stored.
 */
package com.tortemex.shopping;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.ui.MainActivity;
import com.tortemex.shopping.ui.Tab1Activity;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.widget.PullDownView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import servers.AppServer;

/**
 * The start command (see README): starts the app from its launcher activity against the
 * replacement servers, prints what the home screen shows and saves a screenshot of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		Tab1Activity home = (Tab1Activity) main.getLocalActivityManager().getActivity("index");
		// The tag is the one FragmentPagerAdapter gives page 0 of the above_pager ViewPager, so
		// this finds the first category page without needing a reference from the activity.
		Fragment first = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.above_pager + ":0");
		ListView list = ((PullDownView) first.getView().findViewById(R.id.fall_listview)).getListView();
		// A count above 2 is taken as the sign that goods rows have arrived, and the extra idle
		// lets the pending layout run before the rows are read.
		waitFor(() -> list.getAdapter().getCount() > 2);
		idleFor(100);

		System.out.println("== Home tab: categories");
		for (int i = 0; i < home.mViewPager.getAdapter().getCount(); i++) {
			System.out.println("  " + home.mViewPager.getAdapter().getPageTitle(i));
		}
		System.out.println("== Goods on the first page");
		ListAdapter goods = list.getAdapter();
		for (int i = 0; i < goods.getCount(); i++) {
			// The adapter can hold entries that are not Goods, so only Goods items are printed.
			if (goods.getItem(i) instanceof Goods) {
				Goods g = (Goods) goods.getItem(i);
				System.out.println("  " + g.getName() + "  ￥" + g.getPrice() + "  (" + g.getFrom() + ")");
			}
		}
		System.out.println("== Banners");
		// Banners are read back through the content provider, so this shows the rows the app
		// stored rather than the server's raw answer.
		Cursor c = app.getContentResolver().query(Shopping.AD_TABLE.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			System.out.println("  type " + c.getString(c.getColumnIndex("type")) + ", category "
					+ c.getString(c.getColumnIndex("categoryId")) + ", " + c.getString(c.getColumnIndex("goodsUrl")));
		}
		c.close();
		System.out.println("== Settings");
		// A missing key prints as the empty default passed here.
		for (String key : new String[] { "uid", "start_up_id", "keywords", "TAOBAO_APPKEY" }) {
			System.out.println("  " + key + " = " + settings().getStringValue(key, ""));
		}
		System.out.println("== Statistics events received");
		for (AppServer.Event e : AppServer.events()) {
			System.out.println("  " + e);
		}

		View root = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels, so the saved file shows the
		// rendered home screen.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/home-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + png.getPath());
	}
}
