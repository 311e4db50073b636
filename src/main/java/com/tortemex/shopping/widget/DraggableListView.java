/*
 * Lets the user reorder rows by dragging from a handle view and remove a row by swiping it
 * sideways, and reports both to listeners as adapter indexes with header rows subtracted.
 * dispatchTouchEvent sees every event before the list does. A down on a handle starts a drag, and
 * from then on the events are kept from the ListView. Any other gesture still reaches the ListView
 * and is only judged on up. Drag state, the highlighted row and the velocity tracker live in
 * fields that endTouch resets, and each new down calls endTouch first, so a lost up cannot leave a
 * stale drag behind.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortemex.shopping.R;

/**
 * 可拖动排序的列表：按住某行的sortCategoryImg手柄拖到另一行松手，回调drop(from, to)；
 * 不从手柄开始、横向把一行甩出去，回调remove(which)。位置都是适配器中的下标。
 */
public class DraggableListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	private boolean mDragging = false;
	// 拖动的行（列表位置）
	private int mDragFrom = INVALID_POSITION;
	// 按下时所在的行（列表位置）
	private int mDownPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private View mDragView;
	private Drawable mDragViewBackground;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mFlingVelocity;

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		// Four times the system minimum fling velocity, in pixels per second, so a swipe shorter
		// than a third of the width only removes a row when it is clearly fast.
		mFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Masking drops the pointer index bits, so secondary pointer events are matched by their
		// plain action.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			endTouch();
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition(x, y);
			if (mDropListener != null && mDownPosition != INVALID_POSITION && isOnHandle(mDownPosition, x, y)) {
				// 从手柄开始拖动，整个手势由本列表处理
				startDrag(mDownPosition);
				// Returning without calling super means the ListView never sees this down, so it
				// neither scrolls nor reports a click during the drag.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			if (mDragging) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			if (mDragging) {
				// Positions here are list positions that include headers, and subtracting the
				// header count turns them into adapter indexes. For example, with one header,
				// dragging list row 3 onto row 1 reports drop(2, 0).
				int from = mDragFrom - getHeaderViewsCount();
				int to = getTargetPosition(y) - getHeaderViewsCount();
				// State is reset before the callback, so a listener that changes the adapter finds
				// no highlighted row left over.
				endTouch();
				// A negative index comes from a header row, and equal indexes mean the row was
				// released on itself, so neither case reports a drop.
				if (mDropListener != null && from >= 0 && to >= 0 && from != to) {
					mDropListener.drop(from, to);
				}
				return true;
			}
			if (isFlingOut(ev)) {
				int which = mDownPosition - getHeaderViewsCount();
				endTouch();
				// 列表本身收到的是取消，不当作点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// The bound leaves out footer rows: with 10 list items, one header and one footer,
				// only indexes 0 to 7 reach remove.
				if (which >= 0 && which < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
					mRemoveListener.remove(which);
				}
				return true;
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Read before endTouch clears it, so a cancelled drag is still consumed here.
			boolean dragging = mDragging;
			endTouch();
			if (dragging) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 按下点是否落在该行的sortCategoryImg手柄上
	 */
	private boolean isOnHandle(int position, int x, int y) {
		// Only visible rows have child views, found at the list position minus the first visible
		// position; an off-screen row gives null.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View handle = row.findViewById(R.id.sortCategoryImg);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The rect starts in the handle's own coordinates. It is moved into the row's coordinates,
		// then into the list's by the row's left and top, so it can be compared with the touch
		// point.
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		if (handle != row) {
			((ViewGroup) row).offsetDescendantRectToMyCoords(handle, rect);
		}
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains(x, y);
	}

	/**
	 * 手指下方的行；在列表空白处时取最近的首行或末行
	 */
	private int getTargetPosition(int y) {
		// Probes at the horizontal centre, so the row under the finger is still found if the
		// finger has left the list sideways.
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			int childCount = getChildCount();
			if (childCount == 0) {
				// With no rows shown the target falls back to the drag start, which the caller
				// sees as from equal to to and ignores.
				return mDragFrom;
			}
			// A point above the first visible row maps to that row; a point below the last row, or
			// in a gap, maps to the last visible row.
			if (y < getChildAt(0).getTop()) {
				position = getFirstVisiblePosition();
			} else {
				position = getFirstVisiblePosition() + childCount - 1;
			}
		}
		// 不落到头部或尾部上
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		if (position > last) {
			position = last;
		}
		if (position < first) {
			position = first;
		}
		return position;
	}

	/**
	 * 横向移动超过列表宽度的三分之一，或横向快速甩出
	 */
	private boolean isFlingOut(MotionEvent ev) {
		if (mRemoveListener == null || mDownPosition == INVALID_POSITION || getAdapter() == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A move within the touch slop, or more vertical than horizontal, counts as a tap or a
		// scroll and never as a removal.
		if (dx <= mTouchSlop || dx <= dy) {
			return false;
		}
		// Integer division: on a 720 pixel wide list, a sideways move of more than 240 pixels
		// removes the row whatever its speed.
		if (dx > getWidth() / 3) {
			return true;
		}
		if (mVelocityTracker != null) {
			// A unit of 1000 gives pixels per second, the same unit as mFlingVelocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = Math.abs(mVelocityTracker.getXVelocity());
			float vy = Math.abs(mVelocityTracker.getYVelocity());
			return vx > mFlingVelocity && vx > vy;
		}
		return false;
	}

	private void startDrag(int position) {
		mDragging = true;
		mDragFrom = position;
		// 被拖动的行加灰底
		mDragView = getChildAt(position - getFirstVisiblePosition());
		if (mDragView != null) {
			// The row's own background is kept so endTouch can put it back.
			mDragViewBackground = mDragView.getBackground();
			mDragView.setBackgroundColor(0xffdddddd);
		}
	}

	/**
	 * Restores the highlighted row's background, clears the drag and releases the velocity
	 * tracker. A second call changes nothing, because each step checks for null or resets to the
	 * idle values.
	 */
	private void endTouch() {
		if (mDragView != null) {
			mDragView.setBackgroundDrawable(mDragViewBackground);
			mDragView = null;
			mDragViewBackground = null;
		}
		mDragging = false;
		mDragFrom = INVALID_POSITION;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
