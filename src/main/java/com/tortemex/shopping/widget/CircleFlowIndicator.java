/*
 * Draws a row of dots, one per entry counted by the linked ViewFlow's getSideBuffer, filled for
 * the current entry and outlined for the rest. setViewFlow links the flow and resets to the first
 * dot, onSwitched folds the flow position onto a dot, and onMeasure sizes the view to the dot row.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器：ViewFlow的每个实际项一个圆点，当前项实心，其余空心。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow mViewFlow;
	private int mCurrent = 0;
	private float mRadius;
	private float mSpacing;
	private Paint mActivePaint;
	private Paint mInactivePaint;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 6 * density;

		mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(0xffff6600);

		mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInactivePaint.setStyle(Paint.Style.STROKE);
		mInactivePaint.setStrokeWidth(density);
		mInactivePaint.setColor(0xffff6600);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		mCurrent = 0;
		// requestLayout is needed because the dot count, and with it the width, can change with a
		// new flow.
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		int count = getCount();
		// With 3 dots, position 7 selects dot 1; with no flow the count is 0 and the first dot
		// stays current.
		mCurrent = count > 0 ? position % count : 0;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Scrolling only redraws; the current dot changes only in onSwitched.
		invalidate();
	}

	private int getCount() {
		return mViewFlow == null ? 0 : mViewFlow.getSideBuffer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = getPaddingLeft() + getPaddingRight();
		if (count > 0) {
			// Fits count diameters, count-1 gaps and 1px on either side, matching the +1 offsets
			// in onDraw; at density 1 three dots need 24 + 12 + 2 = 38px plus padding.
			width += (int) Math.ceil(count * 2 * mRadius + (count - 1) * mSpacing + 2);
		}
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float cy = getPaddingTop() + mRadius + 1;
		for (int i = 0; i < count; i++) {
			// At density 1 with no padding, three dots are centred at x = 5, 19 and 33.
			float cx = getPaddingLeft() + 1 + mRadius + i * (2 * mRadius + mSpacing);
			canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
		}
	}
}
