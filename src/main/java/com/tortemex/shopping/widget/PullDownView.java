/*
 * Stacks a collapsible header above a ListView and turns a downward drag at the list's top into a
 * refresh request. onInterceptTouchEvent watches each gesture without taking it until
 * checkStartPull sees a mainly downward move past the touch slop with the list at its top. From
 * then on, onTouchEvent grows the header to half the finger's travel. On release past the
 * threshold it holds the header open and calls onRefresh. mRefreshing, mLoading and mEnd decide
 * both the footer text and whether autoLoadMore may fire, and only notifyDidRefresh and the other
 * notify methods clear them.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、自动加载更多的列表。
 * 上方是下拉头（状态和最后更新时间），下面是列表；列表带一个广告栏头部（默认隐藏）和一个加载更多的尾部。
 * 列表在顶部时往下拉超过下拉头高度后松手，回调onRefresh；autoLoadMore在允许时回调onLoadMore。
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉头高度，也是松手刷新的阈值
	private static final int HEADER_HEIGHT_DP = 60;

	private LinearLayout mHeaderView;
	private TextView mStateTextView;
	private TextView mTimeTextView;
	private ListView mListView;
	private AdView mAdView;
	private TextView mFooterView;
	private OnPullDownListener mListener;

	private boolean mAutoFetchMore = false;
	// 加载更多进行中
	private boolean mLoading = false;
	// 已显示全部
	private boolean mEnd = false;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel, so at density 1.5 the threshold is 90 pixels.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// 下拉头，未下拉时高度为0
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mStateTextView = new TextView(context);
		mStateTextView.setText("下拉刷新");
		mStateTextView.setTextColor(0xff666666);
		mStateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mHeaderView.addView(mStateTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTimeTextView = new TextView(context);
		mTimeTextView.setTextColor(0xff999999);
		mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderView.addView(mTimeTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Zero height keeps the header hidden until setHeaderHeight grows it during a pull.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ListView(context);
		// 广告栏头部，需要的界面自己设为可见，不需要的用removeHeaderView去掉
		mAdView = new AdView(context);
		mAdView.setVisibility(View.GONE);
		// Added as not selectable, so list clicks never land on it; it still shifts every list
		// position by one.
		mListView.addHeaderView(mAdView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(0xff666666);
		int pad = (int) (12 * density);
		mFooterView.setPadding(pad, pad, pad, pad);
		mListView.addFooterView(mFooterView, null, false);
		// Weight 1 with zero height gives the list all the space the header leaves.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		updateFooter();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	public AdView getAdvertiseView() {
		return mAdView;
	}

	public void setLastUpdateTime(String time) {
		mTimeTextView.setText("最后更新: " + time);
	}

	/**
	 * 打开或关闭自动加载更多。加载时机由适配器绑定最后一行时发出的消息决定，index不再使用。
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
	}

	/**
	 * 列表滚到底部时调用：只有开启了自动加载、没有加载在进行、还没显示全部时才回调onLoadMore
	 */
	public void autoLoadMore() {
		// Each guard keeps onLoadMore from overlapping another load or a refresh, or from running
		// after the last page. mLoading stays true until notifyDidLoadMore or notifyDidDataLoad
		// clears it.
		if (mAutoFetchMore && !mLoading && !mRefreshing && !mEnd && mListener != null) {
			mLoading = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	/**
	 * 刷新结束，收起下拉头
	 */
	public void notifyDidRefresh(boolean success) {
		// The success flag is not read, so the header collapses either way.
		mRefreshing = false;
		mStateTextView.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 加载更多结束；allShown为true表示已显示全部，不再自动加载
	 */
	public void notifyDidLoadMore(boolean allShown) {
		mLoading = false;
		mEnd = allShown;
		updateFooter();
	}

	/**
	 * 数据加载结束；allShown为true表示已显示全部，不再自动加载
	 */
	public void notifyDidDataLoad(boolean allShown) {
		mLoading = false;
		mEnd = allShown;
		updateFooter();
	}

	private void updateFooter() {
		if (mLoading) {
			mFooterView.setText("正在加载...");
		} else if (mEnd) {
			mFooterView.setText("已显示全部");
		} else {
			mFooterView.setText("加载更多");
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Skipping an unchanged height avoids a new layout pass on move events that don't change
		// the pull distance.
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	/**
	 * 列表是否已在最顶端
	 */
	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// The list counts as at its top only when its first item is shown and not scrolled under
		// the top padding; an empty list also counts as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	/**
	 * 列表在顶端且手指往下移动超过触摸阈值时开始下拉
	 */
	private void checkStartPull(MotionEvent ev) {
		if (mPulling || mRefreshing) {
			return;
		}
		// dy keeps its sign, so only a downward move that is larger than the sideways one can
		// start a pull.
		float dy = ev.getY() - mDownY;
		float dx = Math.abs(ev.getX() - mDownX);
		if (dy > mTouchSlop && dy > dx && isListAtTop()) {
			mPulling = true;
		}
	}

	/**
	 * For example, a finger 200 pixels below its down point gives 100, and any upward travel gives
	 * 0.
	 */
	private int getPullDistance(MotionEvent ev) {
		// 下拉距离减半，手感上有阻力
		return (int) Math.max(0, (ev.getY() - mDownY) / 2);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartPull(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		}
		// Once a pull starts, returning true takes the rest of the gesture from the list, which
		// receives a cancel, and later events go to onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			// Claiming the down keeps the later events of a gesture that no child took coming to
			// this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartPull(ev);
			if (mPulling) {
				int distance = getPullDistance(ev);
				setHeaderHeight(distance);
				// At density 2.0 the threshold is 120 pixels, so the label switches to the release
				// text once the finger has moved 240 pixels down.
				mStateTextView.setText(distance >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				if (getPullDistance(ev) >= mHeaderHeight && mListener != null) {
					// 松手刷新：下拉头停在阈值高度，直到notifyDidRefresh
					mRefreshing = true;
					// A refresh reloads from the start, so the end-of-list state is cleared before
					// the footer text is updated.
					mEnd = false;
					setHeaderHeight(mHeaderHeight);
					mStateTextView.setText("正在刷新...");
					updateFooter();
					mListener.onRefresh();
				} else {
					// A pull released short of the threshold, or with no listener set, collapses
					// the header without a refresh.
					setHeaderHeight(0);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				setHeaderHeight(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
