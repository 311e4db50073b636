/*
 * Shows a small spinner beside a grey loading label, centred and padded. startLoad and stopLoad
 * only toggle visibility, and stopLoad uses GONE, so the view takes no room in its parent while
 * hidden.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态：一个小进度圈和"正在加载..."。startLoad显示，stopLoad隐藏。
 */
public class LoadStateView extends LinearLayout {

	public LoadStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Eight density-independent pixels, which is 16 pixels at density 2.0; the same value also
		// separates the spinner from the text.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText("正在加载...");
		textView.setTextColor(0xff666666);
		textView.setPadding(pad, 0, 0, 0);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void startLoad() {
		setVisibility(View.VISIBLE);
	}

	public void stopLoad() {
		setVisibility(View.GONE);
	}
}
