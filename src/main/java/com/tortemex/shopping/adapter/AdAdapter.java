/*
 * Feeds banner items into a scrolling view as an endless, wrapping sequence of image-and-title
 * rows. setData swaps in the list, getCount reports Integer.MAX_VALUE whenever it holds anything,
 * and getView maps each position back onto the list to bind the title and image. Tapping a row
 * opens AlbumListActivity with the banner's category when its type is "1", and WebviewActivity
 * with its goods URL otherwise. Both paths first send a banner-click statistics task carrying the
 * stored uid.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.AlbumListActivity;
import com.tortemex.shopping.ui.WebviewActivity;
import com.tortemex.shopping.ui.domain.Banner;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdAdapter extends BaseAdapter {

	private ArrayList<Banner> mBanners;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	public AdAdapter(Context c){
		mContext=c;
		mBanners=new ArrayList<Banner>();
		mImageLoader=ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();	
	}
	
	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
	 * the view. A null list would make getCount throw.
	 */
	public void setData(ArrayList<Banner> banners){
		mBanners=banners;
	}
	
	class ViewHolder{
		public TextView title;
		public ImageView image;
	}
	
	@Override
	public int getCount() {
		// The count is effectively unbounded so the banner view can keep scrolling in either
		// direction. Real indices come from the modulo in getView. With no banners there is no row.
		return mBanners.size()==0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a Banner, so a caller that needs the banner must apply the
		// same modulo as getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.image_item, null);
			vh.title=(TextView)convertView.findViewById(R.id.adTitle);
			vh.image=(ImageView)convertView.findViewById(R.id.imgView);
			convertView.setTag(vh);
		}
		else{
			vh=(ViewHolder)convertView.getTag();
		}
		// Wraps the position onto the list, so with 3 banners position 7 shows banner 1. getCount is
		// 0 while the list is empty, so no row is drawn then.
		final Banner banner=mBanners.get(position%mBanners.size());
		vh.title.setText(banner.getTitle());
		mImageLoader.displayImage(banner.getImgUrl(), vh.image, mOptions);
		
		// A new listener is attached on every bind so that the captured banner always matches the
		// row now shown, even when the view is recycled.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (banner.getType()!=null &&"1".equals(banner.getType())) {//1 表示categoryid传递
					Intent intent = new Intent(mContext, AlbumListActivity.class);
					intent.putExtra("categoryid",
							banner.getCategoryId());
					intent.putExtra("title", banner.getTitle());
					intent.putExtra("from", "banner");
					// An empty string is sent as uid when none is stored. Both statistics
					// callbacks do nothing, and the activity starts without waiting for the task.
					String uid = SharedPreferenceUtil.getInstance(mContext)
							.getStringValue("uid", "");
					StatisticsDataHandler.getInstance()
							.publishBannerClickTask(uid,
									banner.getGoodsUrl(),
									banner.getCategoryId(),
									new IDataHandler() {

										@Override
										public void loadSuccess(Object o) {

										}

										@Override
										public void loadFail(Object o) {

										}
									});
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							WebviewActivity.class);
					intent.putExtra("path", banner.getGoodsUrl());
					intent.putExtra("title", banner.getTitle());
					intent.putExtra("from", "banner");
					String uid = SharedPreferenceUtil.getInstance(mContext)
							.getStringValue("uid", "");
					StatisticsDataHandler.getInstance()
							.publishBannerClickTask(uid,
									banner.getGoodsUrl(),
									banner.getCategoryId(),
									new IDataHandler() {

										@Override
										public void loadSuccess(Object o) {

										}

										@Override
										public void loadFail(Object o) {

										}
									});
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

}
