/*
 * Horizontal pager that holds at most three child views: the item before, at and after the current
 * position, laid side by side one width apart with the current one at scroll 0. A drag scrolls the
 * group by the finger's travel. On release, moveTo advances or goes back, or the scroll snaps back
 * to 0. moveTo rebuilds the three children through resetViews, reusing the old views as convert
 * views, and notifies the indicator. While auto flow is on and the view is attached, a
 * Handler-posted runnable advances the position at a fixed interval.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;

/**
 * 横向滑动的视图流，每屏显示Adapter的一项。当前项左右各摆一项，手指左右滑动切换到下一项/上一项。
 * AdAdapter等无限适配器的getCount是Integer.MAX_VALUE，实际张数由setmSideBuffer给出；
 * 张数为0时不向适配器取视图。
 */
public class ViewFlow extends ViewGroup {

	/**
	 * 切换到新位置时回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mSideBuffer = 0;
	private int mCurrentPosition = 0;
	private FlowIndicator mIndicator;
	// 上一项、当前项、下一项
	private View[] mViews = new View[3];

	/**
	 * Auto flow interval in milliseconds.
	 */
	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;
	private Handler mHandler = new Handler();

	private float mDownX;
	private float mDownY;
	private boolean mDragging = false;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mFlingVelocity;

	private Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// 拖动中不自动切换
			if (!mDragging && hasNext()) {
				moveTo(mCurrentPosition + 1);
			}
			// It always reposts itself, so the timer keeps running even at the last item; only
			// removeCallbacks stops it.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		resetViews();
	}

	/**
	 * 实际项数
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		resetViews();
	}

	public int getSideBuffer() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator must not be null, because it is given this flow right away.
		mIndicator.setViewFlow(this);
	}

	public void setSelection(int position) {
		moveTo(position);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/**
	 * 每隔mTimeSpan切换到下一项
	 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first keeps a repeated call from posting a second runnable and doubling the
		// switch rate.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer that onDetachedFromWindow removed, but only if startAutoFlowTimer was
		// called earlier.
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	private boolean hasViews() {
		// Both the side buffer and the adapter count must be positive, so a side buffer of 0 turns
		// off fetching, switching and touch handling.
		return mAdapter != null && mSideBuffer > 0 && mAdapter.getCount() > 0;
	}

	private boolean hasNext() {
		// The upper bound comes from the adapter's count, not from the side buffer.
		return hasViews() && mCurrentPosition + 1 < mAdapter.getCount();
	}

	private boolean hasPrevious() {
		return hasViews() && mCurrentPosition > 0;
	}

	private void moveTo(int position) {
		mCurrentPosition = position;
		resetViews();
		// After layout the new current view sits at x 0, so the scroll returns to 0.
		scrollTo(0, 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(mViews[1], mCurrentPosition);
		}
	}

	/**
	 * 重新取当前项及其左右两项的视图，旧视图作为convertView复用
	 */
	private void resetViews() {
		View[] old = mViews;
		mViews = new View[3];
		removeAllViewsInLayout();
		if (hasViews()) {
			int count = mAdapter.getCount();
			// An out-of-range position is clamped: for example, setSelection(7) with 5 items shows
			// item 4.
			if (mCurrentPosition >= count) {
				mCurrentPosition = count - 1;
			}
			if (mCurrentPosition < 0) {
				mCurrentPosition = 0;
			}
			for (int i = 0; i < 3; i++) {
				// Slot i holds position current minus 1 plus i, so at position 0 slot 0 stays
				// empty.
				int position = mCurrentPosition - 1 + i;
				if (position < 0 || position >= count) {
					continue;
				}
				// The view that filled the same slot before is handed to the adapter as its
				// convertView.
				View child = mAdapter.getView(position, old[i], this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				// addViewInLayout does not request a layout by itself, which is why requestLayout
				// follows below.
				addViewInLayout(child, -1, lp, true);
				mViews[i] = child;
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Every child is exactly as wide as this view, so the pages line up one width apart.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Under AT_MOST the height wraps the tallest child, capped at the given size.
			height = Math.min(maxHeight, heightSize);
		} else {
			height = maxHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < 3; i++) {
			View child = mViews[i];
			if (child != null) {
				// The previous child sits at minus one width, the current one at 0 and the next at
				// plus one width, so scrolling by one width shows the next item.
				int left = (i - 1) * width;
				child.layout(left, 0, left + width, height);
			}
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Scroll offsets are passed on so the indicator can follow the drag.
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Once a horizontal drag starts, returning true takes the gesture from the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With nothing to show, touches are left unhandled for the parent.
		if (!hasViews()) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mDragging) {
				// A positive scroll moves the content left and reveals the next item.
				int scroll = (int) (mDownX - ev.getX());
				// 没有上一项/下一项时不能往那边拖
				if (scroll < 0 && !hasPrevious()) {
					scroll = 0;
				}
				if (scroll > 0 && !hasNext()) {
					scroll = 0;
				}
				scrollTo(scroll, 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				float dx = ev.getX() - mDownX;
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				// For example, on a 600 pixel wide view, releasing 250 pixels left of the down
				// point moves to the next item; a shorter leftward move faster than mFlingVelocity
				// does too.
				int distance = getWidth() / 3;
				// The dx sign test means a fast flick that ends on the other side of the down
				// point does not switch.
				if ((dx < -distance || vx < -mFlingVelocity) && dx < 0 && hasNext()) {
					// 向左滑：下一项
					moveTo(mCurrentPosition + 1);
				} else if ((dx > distance || vx > mFlingVelocity) && dx > 0 && hasPrevious()) {
					// 向右滑：上一项
					moveTo(mCurrentPosition - 1);
				} else {
					// Otherwise the view snaps back to the current item.
					scrollTo(0, 0);
				}
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			endTouch();
			return true;
		}
		return true;
	}

	private void checkStartDrag(MotionEvent ev) {
		if (mDragging || !hasViews()) {
			return;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			// 横向拖动时不让外层（列表、ViewPager）抢走触摸事件
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void trackVelocity(MotionEvent ev) {
		// Clearing on a new down keeps the previous gesture's movement out of this one's velocity.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * The tracker is recycled after each gesture, and trackVelocity obtains a new one on the next
	 * event.
	 */
	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
