/*
 * Binds search-result items into rows and requests the next page through a Handler once the last
 * row is bound. Each row shows the title rendered from HTML, the promotion price and the regular
 * price struck through. It also shows a discount label that Utils.getDiscount computes from those
 * two prices. Images come from the shared ImageLoader singleton, with list_default shown while
 * loading and for empty URLs. Rows are supplied by setData or by editing the list that getGlist
 * returns.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.domain.Item;
import com.tortemex.shopping.ui.fragment.BaseListFragment;
import com.tortemex.shopping.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {
	private Handler mHandler;
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<Item> glist = new ArrayList<Item>();
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	
	/**
	 * Without a handler, binding the last row requests nothing.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public SearchResultListAdapter(Context c) {
		mLayoutInflater = LayoutInflater.from(c);
		mImageLoader =ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.list_default)
		.showStubImage(R.drawable.list_default)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	@Override
	public int getCount() {
		return glist.size();
	}

	@Override
	public Object getItem(int position) {
		return glist.get(position);
	}

	public List<Item> getGlist() {
		return glist;
	}

	public void setData(ArrayList<Item> glist) {
		this.glist = glist;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					R.layout.search_list_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.title = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.price = (TextView) convertView.findViewById(R.id.priceTextView);
			holder.oldprice = (TextView) convertView
					.findViewById(R.id.oldpriceTextView);
			holder.discount = (TextView)convertView.findViewById(R.id.discountTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Item item = glist.get(position);
		mImageLoader.displayImage(item.getPic_url(), holder.image,mOptions);
		String intro = item.getTitle();
		
		// Html.fromHtml renders markup in the title, so tags in it become styling rather than
		// literal text.
		holder.title.setText(Html.fromHtml(intro));
		holder.price.setText("￥" + item.getPromotion_price());
		holder.oldprice.setText("￥"+item.getPrice());
		// Replaces all paint flags with strike-through plus anti-aliasing, to mark the regular
		// price as the old one.
		holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// An empty result from Utils.getDiscount hides the label. Any other result is shown with 折
		// appended.
		String disCount = Utils.getDiscount(item.getPrice(),
				item.getPromotion_price());
		if(!TextUtils.isEmpty(disCount))
		{
			holder.discount.setText(disCount + "折");
			holder.discount.setVisibility(View.VISIBLE);
		}else
		{
			holder.discount.setVisibility(View.GONE);
		}
		
		
		// Binding the last row sends LOAD_NEXT_PAGE to the handler to load more. It repeats
		// whenever that row is rebound.
		if( position >= getCount()-1){
			//滚动到列表尾部时开始加载更多
			if(mHandler != null)
			mHandler.sendEmptyMessage(BaseListFragment.LOAD_NEXT_PAGE);
		}
		return convertView;
	}

	static class Holder {
		ImageView image;
		TextView title;
		TextView price;
		TextView discount;
		TextView oldprice;
	}

}
