/*
 * Exercises the app's content provider on four tables through the ContentResolver. Each table goes
 * through the same sequence of insert, type, query, update and delete on its table URI and on its
 * row URIs. URIs outside the provider's known paths must be refused. The three arrays at the top
 * are parallel: entry t gives a table, a text column to write and the MIME subtype expected for
 * it. The helpers share mResolver, which each test assigns first.
 */
package com.tortemex.shopping.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tortemex.shopping.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ShoppingProviderTest extends AppTestBase {
	/**
	 * TABLES, COLUMNS and TYPES must keep the same length and order, because index t of each
	 * describes the same table.
	 */
	private static final Uri[] TABLES = { Shopping.Goods_Table.CONTENT_URI, Shopping.Category_Table.CONTENT_URI,
			Shopping.AD_TABLE.CONTENT_URI, Shopping.MESSAGE_TABLE.CONTENT_URI };
	private static final String[] COLUMNS = { "name", "categoryName", "title", "title" };
	private static final String[] TYPES = { "goods", "category", "ad", "message" };

	/**
	 * Assigned at the start of each test, and the helpers read it, so it must be set before any
	 * helper call.
	 */
	private ContentResolver mResolver;

	@Test
	public void eachTableThroughItsTableAndItemUris() {
		mResolver = app.getContentResolver();
		for (int t = 0; t < TABLES.length; t++) {
			Uri table = TABLES[t];
			String col = COLUMNS[t];
			Uri a = insert(table, col, "a"), b = insert(table, col, "b"), c = insert(table, col, "c");
			for (Uri row : new Uri[] { a, b, c }) {
				// An inserted row's URI is its table URI followed by "/" and the new _id, for
				// example the table URI plus "/1" for id 1.
				assertEquals(table + "/" + ContentUris.parseId(row), row.toString());
			}
			assertEquals("vnd.android.dir/vnd.ifeng." + TYPES[t], mResolver.getType(table));
			assertEquals("vnd.android.item/vnd.ifeng." + TYPES[t], mResolver.getType(a));
			if (t == 0) {
				// 商品默认按新到旧
				assertEquals(Arrays.asList("c", "b", "a"), values(table, col, null, null, null));
			}
			// 条目 URI 只取该行，调用者的条件整体加括号
			String either = col + "=? OR " + col + "=?";
			String[] bc = { "b", "c" };
			// Worked case: for row a the query becomes _id=a AND (col=b OR col=c), which matches
			// nothing. Without the brackets, _id=a AND col=b OR col=c would also return c.
			assertEquals(Arrays.asList(), values(a, col, either, bc, null));
			// Row b satisfies both the row condition and the selection, so it comes back alone.
			assertEquals(Arrays.asList("b"), values(b, col, either, bc, null));

			// 返回改动的行数，并通知所给的 URI
			assertEquals(1, mResolver.update(a, value(col, "x"), null, null));
			// getNotifiedUris records every notification in order, so the last entry is the one
			// this update sent.
			assertEquals(a, last(shadowOf(mResolver).getNotifiedUris()).uri);
			assertEquals(2, mResolver.update(table, value(col, "y"), either, bc));
			assertEquals(table, last(shadowOf(mResolver).getNotifiedUris()).uri);
			// After the updates, a holds x while b and c hold y; ordering by _id ASC fixes the
			// order whatever the provider's default is.
			assertEquals(Arrays.asList("x", "y", "y"), values(table, col, null, null, "_id ASC"));

			// Row a now holds x, so a selection for y or c finds nothing inside that row and 0 is
			// returned. The next call matches x and deletes it.
			assertEquals(0, mResolver.delete(a, either, new String[] { "y", "c" }));
			assertEquals(1, mResolver.delete(a, either, new String[] { "x", "c" }));
			assertEquals(2, mResolver.delete(table, col + "=?", new String[] { "y" }));
			assertEquals(Arrays.asList(), values(table, col, null, null, null));
		}
	}

	@Test
	public void unknownUrisAreRefused() {
		mResolver = app.getContentResolver();
		// users is not a path the provider matches.
		Uri unknown = Uri.parse("content://" + Shopping.AUTHORITY + "/users");
		Uri item = insert(Shopping.Goods_Table.CONTENT_URI, "name", "a");
		// Querying an unknown URI answers null instead of throwing, while insert and delete on it
		// throw IllegalArgumentException.
		assertNull(mResolver.query(unknown, null, null, null, null));
		refused(() -> mResolver.insert(unknown, value("name", "b")));
		// Insert is accepted only on a table URI, so a row URI is refused as well.
		refused(() -> mResolver.insert(item, value("name", "b")));
		refused(() -> mResolver.delete(unknown, null, null));
		// The refused calls must leave the table holding only the row inserted above.
		assertEquals(Arrays.asList("a"), values(Shopping.Goods_Table.CONTENT_URI, "name", null, null, null));
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * Passes only when the call throws IllegalArgumentException. Any other exception propagates
	 * and fails the test, and a normal return fails with "accepted".
	 */
	private void refused(Runnable call) {
		try {
			call.run();
			fail("accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	private ContentValues value(String col, String v) {
		ContentValues values = new ContentValues();
		values.put(col, v);
		return values;
	}

	private Uri insert(Uri table, String col, String v) {
		return mResolver.insert(table, value(col, v));
	}

	/**
	 * Returns the one requested column of every matching row, in cursor order. sel, args and order
	 * go straight to query, and a null order means the provider's default.
	 */
	private List<String> values(Uri uri, String col, String sel, String[] args, String order) {
		List<String> result = new ArrayList<String>();
		Cursor c = mResolver.query(uri, new String[] { col }, sel, args, order);
		while (c.moveToNext()) {
			result.add(c.getString(0));
		}
		c.close();
		return result;
	}
}
