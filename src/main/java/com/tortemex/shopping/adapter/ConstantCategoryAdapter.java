/*
 * Lists categories in a read-only form, using the same row layout as the editable category list.
 * Each row shows the category name in a fixed color and its image, loaded through the shared
 * ImageLoader with memory and disk caching. The edit button and the sort image are hidden on every
 * row. setData replaces the backing list.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.domain.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ConstantCategoryAdapter extends ArrayAdapter<Category> 
{
	private Context mContext;
	private ArrayList<Category> mCategories;
	private View.OnClickListener mOnClickListener;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
	/**
	 * super receives only the layout. Counts and items come from mCategories, not from
	 * ArrayAdapter's own storage.
	 */
	public ConstantCategoryAdapter(Context context)
	{
		super(context, R.layout.edit_category_item);
		this.mContext=context;
		this.mCategories=new ArrayList<Category>();
		mImageLoader=ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	}
	
	public void setData(ArrayList<Category> categories)
	{
		mCategories=categories;
	}
	
	public void setOnClickListener(View.OnClickListener click)
	{
		mOnClickListener=click;
	}
	
	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Category getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder vh;
		if(convertView==null)
		{
			vh=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.edit_category_item, null);
			vh.categoryNameTextView=(TextView)convertView.findViewById(R.id.categoryNameTextView);
			vh.editCategoryBtn=(Button)convertView.findViewById(R.id.editCategoryBtn);
			vh.sortCategoryImg=(ImageView)convertView.findViewById(R.id.sortCategoryImg);
			vh.cateImg = (ImageView) convertView.findViewById(R.id.cateImageView);
			convertView.setTag(vh);
		}
		else
		{
			vh=(ViewHolder)convertView.getTag();
		}
		Category c = mCategories.get(position);
		vh.categoryNameTextView.setText(c.getCategoryName());
		// The literal is an ARGB value, and its FF alpha byte makes the color fully opaque.
		vh.categoryNameTextView.setTextColor(0xFFBC180F);
		vh.editCategoryBtn.setVisibility(View.GONE);
		vh.sortCategoryImg.setVisibility(View.GONE);
		mImageLoader.displayImage(c.getCategoryUrl(), vh.cateImg,mOptions);
		// The listener and tag are set even though the button is GONE above, so the hidden button
		// still carries the current row's Category.
		vh.editCategoryBtn.setOnClickListener(mOnClickListener);
		vh.editCategoryBtn.setTag(c);
		return convertView;
	}
	
	public class ViewHolder
	{
		public TextView categoryNameTextView;
		public Button editCategoryBtn;
		public ImageView sortCategoryImg;
		public ImageView cateImg;
	}

}
