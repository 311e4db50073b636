/*
 * Backs a never-ending image strip: it reports Integer.MAX_VALUE items and maps every position
 * back onto the URL list, handing each ImageView to the shared ImageLoader with memory and disc
 * caching. The loader is the one ShoppingApplication configures at startup, and setData swaps the
 * list that later getView calls read.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品图片轮播的适配器，与AdAdapter一样无限循环：位置对图片数取模。
 */
public class ProductImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mUrls;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public ProductImageAdapter(Context c) {
		mContext = c;
		mUrls = new ArrayList<String>();
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	public void setData(ArrayList<String> urls) {
		mUrls = urls;
	}

	@Override
	public int getCount() {
		// E.g. with two URLs, position 7 loads URL 1 and position 8 loads URL 0.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// 列表至少要有一张图，否则取模除以零
		mImageLoader.displayImage(mUrls.get(position % mUrls.size()), imageView, mOptions);
		return imageView;
	}
}
