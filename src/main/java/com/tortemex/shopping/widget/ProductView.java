/*
 * Behaves exactly as AdView, adding only the constructor that layout inflation calls.
 */
package com.tortemex.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商品详情的图片轮播，与广告栏相同。
 */
public class ProductView extends AdView {

	public ProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
