/*
 * Builds a scrolling row of text tabs from a ViewPager's adapter, one per page, and keeps the
 * highlighted tab in step with the pager. setViewPager registers this view as the pager's page
 * change listener and builds the tabs. After that, each page selection recolours and centres the
 * matching tab and is passed on to the listener given to setOnPageChangeListener. Tabs are only
 * built in notifyDataSetChanged, so it must be called again whenever the page count or titles
 * change.
 */
package com.tortemex.shopping.widget.indicator;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.shopping.ui.EditCategory;

/**
 * 频道标签栏：ViewPager每页一个标签（标题取适配器的页标题），当前页标红，点标签切到该页；
 * 右侧的"编辑"打开频道编辑界面。页面切换事件转给setOnPageChangeListener设置的监听。
 */
public class PageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = 0xffe4393c;
	private static final int COLOR_NORMAL = 0xff666666;

	private HorizontalScrollView mScrollView;
	private LinearLayout mTabLayout;
	private TextView mEditView;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;

		mScrollView = new HorizontalScrollView(context);
		mScrollView.setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(HORIZONTAL);
		// Tabs wrap their content, so the strip can grow wider than the screen and scroll.
		mScrollView.addView(mTabLayout, new HorizontalScrollView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Weight 1 with zero width gives the tabs all the room the edit label leaves.
		addView(mScrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

		mEditView = new TextView(context);
		mEditView.setText("编辑");
		mEditView.setGravity(Gravity.CENTER);
		mEditView.setTextColor(COLOR_NORMAL);
		mEditView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int pad = (int) (12 * density);
		mEditView.setPadding(pad, 0, pad, 0);
		mEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), EditCategory.class);
				getContext().startActivity(intent);
			}
		});
		addView(mEditView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener already set on the pager, so other code that needs page
		// events must use setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		// The tab is also marked directly, so it is highlighted even when no pager is set.
		markTab(item);
	}

	public void setShowEditCategory(boolean show) {
		mEditView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 按ViewPager适配器的页数和页标题重建标签
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each click listener keeps its own page index.
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A missing title gives an empty tab instead of passing null.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		markTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	/**
	 * 当前页的标签标红并滚到可见处
	 */
	private void markTab(int index) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// An index outside the tabs, such as -1, leaves every tab unhighlighted and scrolls
		// nowhere.
		if (index >= 0 && index < count) {
			View tab = mTabLayout.getChildAt(index);
			// Centres the tab in the strip: a 100 pixel tab at left 600 in a 400 pixel wide strip
			// gives a target of 600 - 150 = 450.
			mScrollView.smoothScrollTo(tab.getLeft() - (mScrollView.getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			// Scroll and state events are passed on unchanged; only a selection also updates the
			// tabs.
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
