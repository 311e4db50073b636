/*
 * Tests the category editor reached from the home tab's indicator. It covers removing a category,
 * reordering by dragging, swiping a row away, and leaving with an unchanged set, which finishes
 * without restarting the main screen. A removal is checked in the category table through count.
 * The new tab titles are checked by rebuilding MainActivity from the intent the editor starts.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.ui.domain.Category;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditCategoryTest extends AppTestBase {

	private static View editControl(MainActivity main) {
		Activity tab1 = main.getLocalActivityManager().getActivity("index");
		// The edit control is the indicator's second child; the first holds the tab strip that the
		// title check walks into.
		return ((ViewGroup) tab1.findViewById(R.id.above_indicator)).getChildAt(1);
	}

	private EditCategory open(MainActivity main) {
		assertEquals(View.VISIBLE, editControl(main).getVisibility());
		editControl(main).performClick();
		// The click starts EditCategory through the application, so the started intent is read
		// from the app's shadow and built into a live activity.
		EditCategory edit = Robolectric.buildActivity(EditCategory.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idleFor(50);
		return edit;
	}

	private static String names(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every name ends with a comma, so an empty list gives an empty string and the names
			// a, b give "a,b,".
			s += ((Category) lv.getAdapter().getItem(i)).getCategoryName() + ",";
		}
		return s;
	}

	private static void touch(ListView lv, int action, float x, float y) {
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static float middle(View v) {
		// The vertical centre of a row in the list's coordinates, used as a touch or drop point.
		return (v.getTop() + v.getBottom()) / 2f;
	}

	@Test
	public void removingACategoryReopensHomeWithoutIt() {
		EditCategory edit = open(launch());
		ListView drag = (ListView) edit.findViewById(R.id.categoryListView);
		assertEquals("今日半价,", names((ListView) edit.findViewById(R.id.constantListView)));
		assertEquals("货到付款,10元包邮,热卖促销,买二送一,居家日用,", names(drag));
		// The second draggable row is 10元包邮, and its button removes it.
		drag.getChildAt(1).findViewById(R.id.editCategoryBtn).performClick();
		// The removal is stored as alreadyAdd 0 on the row for categoryId 1.
		assertEquals(1, count(Shopping.Category_Table.CONTENT_URI, "categoryId=? AND alreadyAdd=?", "1", "0"));
		// The removed category moves to the end of the same list instead of disappearing.
		assertEquals("货到付款,热卖促销,买二送一,居家日用,10元包邮,", names(drag));
		// The back key is consumed, and because the set changed it restarts MainActivity.
		assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(edit.isFinishing());
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) editControl(main).getParent()).getChildAt(0)).getChildAt(0);
		String titles = "";
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles += ((TextView) tabs.getChildAt(i)).getText() + ",";
		}
		// After the rebuild, the tab for the removed 10元包邮 is gone.
		assertEquals("今日半价,货到付款,热卖促销,买二送一,居家日用,", titles);
	}

	@Test
	public void reorderAndUnchangedSetJustFinish() {
		EditCategory edit = open(launch());
		ListView drag = (ListView) edit.findViewById(R.id.categoryListView);
		View row = drag.getChildAt(0);
		View handle = row.findViewById(R.id.sortCategoryImg);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		// Pressing the first row's sort handle starts a drag, and releasing at the third row's
		// centre drops it there, so 货到付款 ends third.
		touch(drag, MotionEvent.ACTION_DOWN, x, row.getTop() + handle.getTop() + handle.getHeight() / 2f);
		touch(drag, MotionEvent.ACTION_MOVE, x, middle(drag.getChildAt(2)));
		touch(drag, MotionEvent.ACTION_UP, x, middle(drag.getChildAt(2)));
		assertEquals("10元包邮,热卖促销,货到付款,买二送一,居家日用,", names(drag));
		idleFor(50);
		float y = middle(drag.getChildAt(0));
		// A horizontal drag on the first row from x 20 to past half the list width swipes it away,
		// so 10元包邮 leaves the list.
		touch(drag, MotionEvent.ACTION_DOWN, 20, y);
		touch(drag, MotionEvent.ACTION_MOVE, 100, y);
		touch(drag, MotionEvent.ACTION_UP, 20 + drag.getWidth() / 2, y);
		assertEquals("热卖促销,货到付款,买二送一,居家日用,", names(drag));
		idleFor(50);
		// 删除再添加，已添加的频道不变
		drag.getChildAt(0).findViewById(R.id.editCategoryBtn).performClick();
		idleFor(50);
		assertEquals("货到付款,10元包邮,买二送一,居家日用,热卖促销,", names(drag));
		// Adding 热卖促销 back restores the original set, so back finishes without starting
		// MainActivity.
		drag.getChildAt(4).findViewById(R.id.editCategoryBtn).performClick();
		edit.findViewById(R.id.backBtn).performClick();
		assertTrue(edit.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// With online.showcate set to 0, a freshly built MainActivity hides the edit control.
		System.setProperty("online.showcate", "0");
		assertEquals(View.GONE, editControl(Robolectric.buildActivity(MainActivity.class).setup().get()).getVisibility());
	}
}
