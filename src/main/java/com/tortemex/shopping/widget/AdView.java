/*
 * Builds a banner frame in code: a ViewFlow fills the whole frame and a CircleFlowIndicator is
 * laid over it, pinned bottom-right. Nothing here links the indicator to the flow; callers reach
 * both through the getters and must connect them themselves.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 广告栏：可滑动的ViewFlow，右下角叠一排圆点指示器。
 */
public class AdView extends FrameLayout {

	private ViewFlow mViewFlow;
	private CircleFlowIndicator mIndicator;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewFlow = new ViewFlow(context, null);
		addView(mViewFlow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndicator = new CircleFlowIndicator(context, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		// Converts 8dp to pixels; on a density-2.0 screen the margin is 16px.
		int margin = (int) (8 * getResources().getDisplayMetrics().density);
		lp.bottomMargin = margin;
		lp.rightMargin = margin;
		addView(mIndicator, lp);
	}

	public ViewFlow getViewFlow() {
		return mViewFlow;
	}

	public CircleFlowIndicator getCircleFlowIndicator() {
		return mIndicator;
	}
}
