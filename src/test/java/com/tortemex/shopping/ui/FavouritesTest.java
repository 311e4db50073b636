/*
 * Tests the favourites tab, Tab3Activity, which lists Goods_Table rows newest first. A tap opens
 * the goods page in WebviewActivity, and a confirmed long press deletes a row from the provider.
 * An empty table hides the list behind the no-result layout. Rows are seeded through
 * GoodsDetailTest.addRows, the same way the detail screen stores them.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.ui.domain.Goods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavouritesTest extends AppTestBase {

	/**
	 * Long-presses position 0 and confirms with the dialog's positive button. idleFor(0) lets the
	 * list reload before the caller counts rows.
	 */
	private void deleteFirst(ListView list) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	@Test
	public void favouritesTab() {
		MainActivity main = launch();
		GoodsDetailTest.addRows(2);
		Tab3Activity tab3 = (Tab3Activity) openTab(main, 2);
		ListView list = (ListView) tab3.findViewById(R.id.favListView);
		assertEquals(2, list.getCount());
		// addRows(2) inserts id 1 and then id 2, so finding id 2 at position 0 shows the newest
		// row comes first.
		assertEquals(2, ((Goods) list.getItemAtPosition(0)).getId());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, ((Goods) open.getParcelableExtra("goods")).getId());
		// The path is the url column that addRows stored for id 2.
		assertEquals("http://127.0.0.1:1/goods/2.html", open.getStringExtra("path"));

		deleteFirst(list);
		// The first delete removes the top row, id 2. The second delete empties the table, which
		// must swap the list for the no-result layout.
		assertEquals(0, count(Shopping.Goods_Table.CONTENT_URI, "id=?", "2"));
		assertEquals(1, list.getCount());
		deleteFirst(list);
		assertEquals(0, count(Shopping.Goods_Table.CONTENT_URI, null));
		assertEquals(View.VISIBLE, tab3.findViewById(R.id.noResultLayout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void emptyShowsNoResult() {
		Tab3Activity tab3 = Robolectric.buildActivity(Tab3Activity.class).setup().get();
		assertEquals(View.VISIBLE, tab3.findViewById(R.id.noResultLayout).getVisibility());
		assertEquals(View.GONE, tab3.findViewById(R.id.favListView).getVisibility());
	}

	/** Each return to the tab reads the favourites again and keeps no more cursors open. */
	@Test
	public void returningKeepsNoMoreCursorsOpen() {
		// The managed-cursor count right after setup is the baseline. Each restart must read the
		// rows again without registering a further cursor.
		ActivityController<Tab3Activity> screen = Robolectric.buildActivity(Tab3Activity.class).setup();
		int managed = shadowOf(screen.get()).getManagedCursors().size();
		for (int i = 0; i < 3; i++) {
			screen.pause().stop();
			GoodsDetailTest.addRows(1);
			screen.restart().start().resume();
			// Every pass inserts id 1 again, yet the list shows one more row each time: 1, 2, 3.
			assertEquals(i + 1, ((ListView) screen.get().findViewById(R.id.favListView)).getCount());
		}
		assertEquals(managed, shadowOf(screen.get()).getManagedCursors().size());
	}
}
