/*
 * Runs the search screen: a text field, a grid of suggested keyword tags and a list of past
 * searches. Tags come from a JSON list stored under "keywords" when that list is long enough, and
 * otherwise from the built-in array. filterKeywords draws up to six of them and addItemTag lays
 * them out three per row. Every search path (keyboard action, search button, tag tap, history row
 * tap) ends by starting SearchGoodsListActivity with the word in the "keyword" extra. The button,
 * tag and history-row paths also report the search through StatisticsDataHandler. History is one
 * comma-terminated string, newest first, kept under "history" in the default SharedPreferences;
 * saveHistory and the delete button write it, and it is read back on every resume.
 */
package com.tortemex.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.HistoryAdapter;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.util.Settings;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索界面
 * 
 * @file Tab2Activity.java
 */
public class Tab2Activity extends BaseActivity implements
		OnItemClickListener {
	/**
	 * View id given to every keyword tag so that onClick can tell tags apart from the layout's own
	 * views; the tapped keyword itself travels in the view's tag.
	 */
	private static final int KEYWORD_ONCLICK = 1000;
	private EditText mEditText;
	private Button mSearchBtn;
	private ListView mListView;
	private String mKeyword;
	private HistoryAdapter mAdapter;
	private ArrayList<String> mHistoryList;
	private Drawable mIconSearchClear;
	/**
	 * Static, so a list loaded in onCreate replaces these defaults for the whole process, not just
	 * for this instance.
	 */
	public static String[] keywords = new String[] { "连衣裙", "雪纺短裙", "女t恤短袖", "女半身裙",
			"洞洞鞋", "凉鞋", "沙滩鞋", "芦荟胶", "新款女包", "女包" };
	private LinearLayout adLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab3_activity);
		mSearchBtn = (Button) findViewById(R.id.searchBtn);
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.inputEditText);
		mListView = (ListView) findViewById(R.id.historyListView);
		mIconSearchClear = getResources().getDrawable(
				R.drawable.search_clear_normal);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setOnTouchListener(mOnTouchListener);
		mAdapter = new HistoryAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		String temp = SharedPreferenceUtil.getInstance(this).getStringValue("keywords", "");
		
		JSONArray jsonArray;
		try {
			// With nothing stored, the default "" is not a JSON array, so the constructor throws
			// JSONException; the catch below logs it and the defaults stay.
			jsonArray = new JSONArray(temp);
			int length = jsonArray.length();
			// Only lists of at least ten entries are accepted.
			if( length >= 10 ) {
				keywords = new String[length];
				for(int i = 0;i < length;i++) {
					keywords[i] = jsonArray.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Tags are drawn once per creation, so the shown set changes only when the activity is
		// created again.
		filterKeywords(keywords);
		/*
		 * 监听editText的Action
		 */
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Both the done and search keys run the search; unlike the button, this path logs
				// a MobclickAgent event instead of publishing a search task.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
				case EditorInfo.IME_ACTION_SEARCH:
					closeSoftKeyboard();
					mKeyword = mEditText.getText().toString();
					if (!TextUtils.isEmpty(mKeyword)) {
						saveHistory(mKeyword);
						MobclickAgent.onEvent(Tab2Activity.this, "keyword", mKeyword);
						search();
					}
					break;
				default:
					break;
				}
				// Returning false tells the framework the action was not consumed.
				return false;
			}
		});
	}

	/**
	 * Picks six distinct random words and lays them out as tags. With fewer different strings in
	 * srcWords, each of them is taken.
	 */
	private void filterKeywords(String[] srcWords) {
		Random random = new Random();
		ArrayList<String> resultWords = new ArrayList<String>();
		// Counting distinct strings caps the target, so duplicates in the source cannot leave the
		// loop waiting for a sixth word that does not exist; for example, ten entries with four
		// distinct values give wanted = 4.
		int wanted = Math.min(6, new HashSet<String>(Arrays.asList(srcWords)).size());
		// Runs until the wanted words are collected; repeated draws are skipped by the indexOf check.
		for (int i = 0; i < 6 || resultWords.size() < wanted; i++) {
			int ran = random.nextInt(srcWords.length);
			String tmp = srcWords[ran];

			// The size check stops additions once six words are held, while the loop still makes
			// at least six draws.
			if (resultWords.size() < 6) {
				if (resultWords.indexOf(tmp) == -1) {
					resultWords.add(tmp);
				}
			}
		}

		addItemTag(resultWords);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次启动页面，先清空文本框
		mEditText.setText("");
		// History is read again on every resume so that words saved just before the results screen
		// opened show up on return.
		mHistoryList = readHistory();
		mAdapter.setData(mHistoryList);
		mAdapter.notifyDataSetChanged();
	}

	private void search() {
		if (!TextUtils.isEmpty(mKeyword)) {
			Intent intent = new Intent(this, SearchGoodsListActivity.class);
			intent.putExtra("keyword", mKeyword);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click; only the tag and button branches use it, for the statistics report.
		String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
		switch (v.getId()) {
		case KEYWORD_ONCLICK:
			closeSoftKeyboard();
			// The tag set in addTag holds the keyword shown on the tapped view.
			mKeyword = (String) v.getTag();
			if(!TextUtils.isEmpty(mKeyword)) {
				saveHistory(mKeyword);
				
				// Both callbacks of the report are empty, so its outcome has no effect on the
				// search started below.
				StatisticsDataHandler.getInstance().publishSearchTask(uid, "", mKeyword, new IDataHandler(){

					@Override
					public void loadSuccess(Object data) {
						
					}

					@Override
					public void loadFail(Object data) {
						
					}});
				
				search();
			}
			
			break;
		case R.id.deleteBtn:
			// The delete button's tag is read as the row's index in mHistoryList. The list is then
			// written back in the same comma-terminated form that saveHistory uses; for example,
			// removing index 1 from [a, b, c] stores "a,c,".
			int pos = (Integer) v.getTag();
			mHistoryList.remove(pos);

			StringBuffer sbf = new StringBuffer();
			for (int i = 0; i < mHistoryList.size(); i++) {
				sbf.append(mHistoryList.get(i)).append(",");
			}
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			sp.edit().putString("history", sbf.toString()).commit();

			mAdapter.setData(mHistoryList);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.searchBtn:
			closeSoftKeyboard();
			mKeyword = mEditText.getText().toString();
			if (!TextUtils.isEmpty(mKeyword)) {
				saveHistory(mKeyword);
				StatisticsDataHandler.getInstance().publishSearchTask(uid, "", mKeyword, new IDataHandler(){

					@Override
					public void loadSuccess(Object data) {
						
					}

					@Override
					public void loadFail(Object data) {
						
					}});
				search();
			}
			break;
		case R.id.adLayout:
			// Hands a fixed web address to whichever app handles ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shouji.baidu.com/download/1426l/AppSearch_Android_1426l.apk"));  
			startActivity(i);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back press exits once, on the down event; other keys get default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		// Tracks whether the clear icon is currently hidden, so the drawables are swapped only
		// when the text moves between empty and non-empty, not on every keystroke.
		boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!isnull) {
					mEditText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, null, null);
					isnull = true;
				}
			} else {
				if (isnull) {
					mEditText.setCompoundDrawablesWithIntrinsicBounds(null,
							null, mIconSearchClear, null);
					isnull = false;
				}
			}
		}
	};

	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// 点击右侧清除图标时清空输入框
				int curX = (int) event.getX();
				// The hit zone is the last 38 pixels of the view's width, compared with the
				// touch's x coordinate. When the field is empty the check fails, the method
				// returns false, and the touch is left to the field.
				if (curX > (v.getWidth() - 38)
						&& !TextUtils.isEmpty(mEditText.getText())) {
					mEditText.setText("");
					// The touch is still passed to the field, but with input type TYPE_NULL for
					// that call, which asks for no soft keyboard; the saved type is put back
					// afterwards.
					int cacheInputType = mEditText.getInputType();
					mEditText.setInputType(InputType.TYPE_NULL);
					mEditText.onTouchEvent(event);
					mEditText.setInputType(cacheInputType);
					// Returning true consumes the event, so the field does not handle it a second
					// time.
					result = true;
				}
				break;

			default:
				break;
			}

			return result;
		}
	};

	private void saveHistory(String searchword) {
		if (!TextUtils.isEmpty(searchword)) {
			// Commas are removed because the comma separates entries in the stored string.
			String input = searchword.replaceAll(",", "");
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String longhistory = sp.getString("history", "");
			// 前置逗号，保证只匹配完整的历史记录项
			String marked = "," + longhistory;
			if (!marked.contains("," + input + ",")) {
				StringBuilder sb = new StringBuilder(longhistory);
				sb.insert(0, input + ",");
				String[] hisArrays = sb.toString().split(",");
				StringBuffer sbf = new StringBuffer();
				// The new word is now first. The loop stops after appending index 19, so at most
				// 20 entries are kept and the oldest one drops off.
				for (int i = 0; i < hisArrays.length; i++) {
					sbf.append(hisArrays[i]).append(",");
					if (i > 18) {
						break;
					}
				}
				sp.edit().putString("history", sbf.toString()).commit();
			} else {
				// The word is already stored, so its old place is removed and it is put first. For
				// example, with history "a,b,c," and input "b", marked ",a,b,c," becomes ",a,c,",
				// substring(1) gives "a,c,", and "b,a,c," is stored.
				String temp = marked.replace("," + input + ",", ",").substring(1);
				StringBuilder sb = new StringBuilder(temp);
				sb.insert(0, input + ",");
				
				// split drops the empty piece after the final comma, and the same 20-entry cap as
				// above applies.
				String[] hisArrays = sb.toString().split(",");
				StringBuffer sbf = new StringBuffer();
				for (int i = 0; i < hisArrays.length; i++) {
					sbf.append(hisArrays[i]).append(",");
					if (i > 18) {
						break;
					}
				}
				sp.edit().putString("history", sbf.toString()).commit();
			}
		}
	}

	private ArrayList<String> readHistory() {
		ArrayList<String> history = new ArrayList<String>();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String longhistory = sp.getString("history", "");
		if (!TextUtils.isEmpty(longhistory)) {
			// The trailing comma produces no empty entry because split discards trailing empty
			// strings; "a,b," reads back as [a, b].
			String[] hisArrays = longhistory.split(",");
			if (hisArrays != null && hisArrays.length != 0) {
				for (int i = 0; i < hisArrays.length; i++) {
					history.add(hisArrays[i]);
				}
			}
		}
		return history;
	}

	public void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mEditText != null) {
			// Called before each search so the keyboard is already hidden when the results screen
			// opens.
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike the other search paths, a history row tap does not call saveHistory, so the
		// history order is unchanged; it only reports the search and opens the results for that
		// entry.
		Intent intent = new Intent(this, SearchGoodsListActivity.class);
		intent.putExtra("keyword", mHistoryList.get(position));
		String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
		StatisticsDataHandler.getInstance().publishSearchTask(uid, "", mHistoryList.get(position), new IDataHandler(){

			@Override
			public void loadSuccess(Object data) {
				
			}

			@Override
			public void loadFail(Object data) {
				
			}});
		startActivity(intent);
	}
	
	private void addItemTag(ArrayList<String> keywords) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_tab_item);
		
		// The tag container gets full width and a bottom margin; rows are built in subLayout and
		// attached to the container as they fill.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = Settings.getSize(5);
		layout.setLayoutParams(layoutParams);
		
		LinearLayout subLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = Settings.getSize(6);
		subLayout.setLayoutParams(params);

		int tagCount = keywords.size();

		// 每行三个关键词
		for (int x = 1; x <= tagCount; x++) {
			// Every fourth, seventh and later third tag attaches the previous row and starts a new
			// one, and the last tag attaches its own row. With six tags, tags 1 to 3 fill the
			// first row, tag 4 attaches that row and starts the second, and tag 6 attaches the
			// second row.
			if (x % 3 == 1 && x != 1) {
				layout.addView(subLayout);
				subLayout = new LinearLayout(this);
				// The same params object is reused for every row, so all rows share one top
				// margin.
				subLayout.setLayoutParams(params);
				subLayout = addTag(subLayout, keywords, x - 1);
			} else if (x == tagCount) {
				subLayout = addTag(subLayout, keywords, x - 1);
				layout.addView(subLayout);
			} else {
				subLayout = addTag(subLayout, keywords, x - 1);
			}
		}
	}
	
	private LinearLayout addTag(LinearLayout subLayout, ArrayList<String> keywords, int num) {
		TextView textView = new TextView(this);		
		LayoutParams textParams = new LayoutParams(
				Settings.getSize(85), LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = Settings.getSize(3);
		textView.setLayoutParams(textParams);
		textView.setText(keywords.get(num));
		// Colors cycle through Utils.KEYWORDS_COLOR by position; for example, with four colors the
		// fifth tag (num 4) gets the first color again.
		textView.setTextColor(Utils.KEYWORDS_COLOR[num % Utils.KEYWORDS_COLOR.length]);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// This shared id, together with this activity as the click listener, routes a tag tap into
		// onClick's keyword branch.
		textView.setId(KEYWORD_ONCLICK);
		textView.setTag(keywords.get(num));
		textView.setOnClickListener(this);
		subLayout.addView(textView);

		return subLayout;
	}
}
