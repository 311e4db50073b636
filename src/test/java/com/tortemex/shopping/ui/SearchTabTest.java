/*
 * Covers the search tab, Tab2Activity. It checks hot-word tags, button and keyboard searches, the
 * search history, the history list's rows, the input's clear icon and the ad banner. History lives
 * in default SharedPreferences under "history" as comma-terminated words, newest first. opened()
 * drains the next started intent, tags() reads the 2×3 tag grid, and searched() looks for a search
 * event that reached the stub server.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import servers.AppServer;

public class SearchTabTest extends AppTestBase {

	/**
	 * Index 1 picks the search tab among MainActivity's tabs; SearchResultsTest and WebviewTest
	 * reuse this helper.
	 */
	static Tab2Activity openTab(MainActivity main) {
		return (Tab2Activity) openTab(main, 1);
	}

	/** The keyword of the search screen started since the last call, or null. */
	private String opened() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// A non-search intent is returned as its toString, so a failing assertEquals shows what
		// was started instead.
		return i == null ? null : i.getComponent().getClassName().equals(SearchGoodsListActivity.class.getName())
				? i.getStringExtra("keyword") : i.toString();
	}

	private String history() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("history", "");
	}

	/**
	 * Requires exactly two rows of three tags; a repeated word would shrink the set below 6 and
	 * fail the last check.
	 */
	private Set<String> tags(Tab2Activity tab) {
		ViewGroup rows = (ViewGroup) tab.findViewById(R.id.layout_tab_item);
		assertEquals(2, rows.getChildCount());
		Set<String> words = new HashSet<String>();
		for (int r = 0; r < 2; r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			assertEquals(3, row.getChildCount());
			for (int c = 0; c < 3; c++) {
				words.add(((TextView) row.getChildAt(c)).getText().toString());
			}
		}
		assertEquals(6, words.size());
		return words;
	}

	private boolean searched(String word) {
		for (AppServer.Event e : AppServer.events("search")) {
			if (word.equals(e.fields.get("keyword"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tagsButtonAndKeyboardSearch() {
		Tab2Activity tab = openTab(launch());
		// Every tag must come from the stored keywords JSON array, found by looking for the word
		// in quotes.
		for (String w : tags(tab)) {
			assertTrue(w, settings().getStringValue("keywords", "").contains("\"" + w + "\""));
		}
		// Drains any intent started while the tab opened, so the next opened() sees only the tag
		// click.
		opened();
		TextView tag = (TextView) ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.layout_tab_item)).getChildAt(0)).getChildAt(0);
		String word = tag.getText().toString();
		tag.performClick();
		// Starting from empty history, the clicked word is stored alone, followed by a comma.
		assertEquals(word + ",", history());
		assertEquals(word, opened());

		EditText edit = (EditText) tab.findViewById(R.id.inputEditText);
		edit.setText("雨衣");
		// The log is cleared first so the match below can only come from this keyboard search.
		ShadowLog.clear();
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("雨衣", opened());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent keyword=雨衣")));

		edit.setText("");
		tab.findViewById(R.id.searchBtn).performClick();
		// Empty input starts nothing.
		assertNull(opened());
		edit.setText("草帽");
		tab.findViewById(R.id.searchBtn).performClick();
		assertEquals("草帽", opened());
		// Newest first: the button search, the keyboard search, then the tag word.
		assertEquals("草帽,雨衣," + word + ",", history());
		waitFor(() -> searched(word) && searched("草帽"));
		// The keyboard search is recorded in history and in the log, but no search event for it
		// reaches the server, unlike tag and button searches.
		assertFalse(searched("雨衣"));
	}

	@Test
	public void historyRowsClearIconAndAd() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("history", "甲,乙,丙,").commit();
		Tab2Activity tab = openTab(launch());
		ListView list = (ListView) tab.findViewById(R.id.historyListView);
		// Three stored words become three rows, in stored order.
		assertEquals(3, list.getChildCount());
		opened();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("乙", opened());
		waitFor(() -> searched("乙"));

		// Deleting row 0 drops the first word. The idle lets the list redraw, so row 0 then shows
		// the next word.
		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		assertEquals("乙,丙,", history());
		idleFor(50);
		assertEquals("乙", ((TextView) list.getChildAt(0).findViewById(R.id.historyTextView)).getText().toString());
		assertEquals(2, list.getChildCount());

		EditText edit = (EditText) tab.findViewById(R.id.inputEditText);
		edit.setText("abc");
		// Index 2 is the right-hand compound drawable, shown while there is text. A touch-up near
		// the left edge keeps the text; one within 10 px of the right edge clears it and hides the
		// icon.
		assertNotNull(edit.getCompoundDrawables()[2]);
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 10, 0));
		assertEquals("abc", edit.getText().toString());
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth() - 10, 10, 0));
		assertEquals("", edit.getText().toString());
		assertNull(edit.getCompoundDrawables()[2]);

		tab.findViewById(R.id.adLayout).performClick();
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		// The ad banner opens a VIEW intent on a URL ending in .apk.
		assertTrue(ad.getDataString().endsWith(".apk"));
	}

	/** Commas are stripped, a repeated word moves to the front, at most 20 entries stay. */
	@Test
	public void historyKeepsTwentyDistinctEntries() {
		StringBuilder h = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			h.append("h").append(i).append(",");
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("history", h.toString()).commit();
		Tab2Activity tab = openTab(launch());
		EditText edit = (EditText) tab.findViewById(R.id.inputEditText);
		edit.setText("h1");
		tab.findViewById(R.id.searchBtn).performClick();
		// Worked case: history is h0,h1,…,h19, and searching h1 removes it from the middle and
		// puts it in front, giving "h1,h0,h2,…,h19,".
		String moved = h.toString().replace(",h1,", ",").replace("h0,", "h1,h0,");
		assertEquals(moved, history());
		edit.setText("x,y");
		tab.findViewById(R.id.searchBtn).performClick();
		// "x,y" is stored as "xy" at the front. That makes 21 words, so the oldest, h19, is
		// dropped to keep 20.
		assertEquals("xy," + moved.replace("h19,", ""), history());
	}

	/** A stored list of ten or more words replaces the tags' source; a shorter one is ignored. */
	@Test
	public void tagsFromStoredListOfTenOrMore() {
		// Tab2Activity.keywords is static and outlives each activity, so it is saved here and put
		// back in finally for later tests.
		String[] saved = Tab2Activity.keywords;
		try {
			// Ten entries holding six distinct words: the tags show exactly those six.
			settings().saveStringValue("keywords", "[\"甲\",\"乙\",\"丙\",\"丁\",\"戊\",\"己\",\"甲\",\"乙\",\"甲\",\"乙\"]");
			assertEquals(Set.of("甲", "乙", "丙", "丁", "戊", "己"), tags(Robolectric.buildActivity(Tab2Activity.class).setup().get()));
			// Only nine entries, under ten, so this list is ignored and the tags stay the six
			// words already in use.
			settings().saveStringValue("keywords", "[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\",\"h\",\"i\"]");
			assertEquals(Set.of("甲", "乙", "丙", "丁", "戊", "己"), tags(Robolectric.buildActivity(Tab2Activity.class).setup().get()));
			// 不同的词不足六个时全部列出
			settings().saveStringValue("keywords", "[\"甲\",\"乙\",\"丙\",\"甲\",\"乙\",\"丙\",\"甲\",\"乙\",\"丙\",\"甲\"]");
			// Only the first row is read, since three words fit in it.
			ViewGroup row = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(Tab2Activity.class).setup().get()
					.findViewById(R.id.layout_tab_item)).getChildAt(0);
			Set<String> words = new HashSet<String>();
			for (int c = 0; c < row.getChildCount(); c++) {
				words.add(((TextView) row.getChildAt(c)).getText().toString());
			}
			assertEquals(Set.of("甲", "乙", "丙"), words);
		} finally {
			Tab2Activity.keywords = saved;
		}
	}
}
