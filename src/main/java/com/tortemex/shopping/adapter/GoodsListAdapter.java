/*
 * Binds goods records into list rows and asks the owning screen for the next page when the last
 * row is shown. The caller supplies the ImageLoader, fills the list through setData or by editing
 * the list that getGlist returns, and sets a Handler that receives
 * BaseListFragment.LOAD_NEXT_PAGE. getView fills in the title, price, address, a free-post marker
 * and monthly sales. When there is an old price, it also shows that price struck through, with an
 * optional discount label.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.ui.fragment.BaseListFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter{
	private Handler mHandler;
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<Goods> glist = new ArrayList<Goods>();
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * With no handler set, reaching the end of the list sends nothing.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public GoodsListAdapter(Context c,ImageLoader imageLoader){
		mLayoutInflater = LayoutInflater.from(c);
		mImageLoader=imageLoader;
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

	/**
	 * Returns the live list, so items added through it show up once the caller calls
	 * notifyDataSetChanged.
	 */
	public List<Goods> getGlist() {
		return glist;
	}

	public void setData(ArrayList<Goods> glist) {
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
			convertView = mLayoutInflater.inflate(
					R.layout.goods_list_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
			holder.addressTextView = (TextView) convertView
					.findViewById(R.id.addressTextView);
			holder.freePostImageView = (ImageView) convertView
					.findViewById(R.id.freePostImageView);
			holder.oldPriceTextView = (TextView) convertView.findViewById(R.id.old_priceTextView);
			holder.salesTextView = (TextView) convertView.findViewById(R.id.salesTextView);
			holder.tempTextView = (TextView) convertView.findViewById(R.id.tempTextView);
			holder.discountTextView = (TextView) convertView.findViewById(R.id.discountTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Goods goodsinfo = glist.get(position);
		mImageLoader.displayImage(goodsinfo.getSmallurl(), holder.image, mOptions);
		String intro = goodsinfo.getName();
		// Names longer than 50 characters are cut to their first 50, so a 60-character name shows
		// characters 0 to 49. A null name would throw here.
		if (intro.length() > 50) {
			intro = intro.substring(0, 50);
		}
		holder.titleTextView.setText(intro);
		holder.priceTextView.setText("￥" + goodsinfo.getPrice());
		holder.addressTextView.setText(goodsinfo.getAddress());
		// The free-post icon shows only when getFreePost is the string "0". Null or any other
		// value hides it.
		if ("0".equals(goodsinfo.getFreePost())) {
			holder.freePostImageView.setVisibility(View.VISIBLE);
		} else {
			holder.freePostImageView.setVisibility(View.GONE);
		}
		// A sales count of 0 clears the text, so a recycled row does not keep another item's
		// figure.
		if (goodsinfo.getSales() != 0) {
			holder.salesTextView.setText("月销量:" + goodsinfo.getSales() + "件");
		}else{
			holder.salesTextView.setText("");
		}

		// An old price of exactly 0.0 means there is nothing to compare against. The old-price
		// text is cleared, and tempTextView and the discount label are hidden.
		if (0d == goodsinfo.getOld_price()) {
			holder.oldPriceTextView.setText("");
			holder.tempTextView.setVisibility(View.GONE);
			holder.discountTextView.setVisibility(View.GONE);
		} else {
			holder.tempTextView.setVisibility(View.VISIBLE);
			holder.oldPriceTextView.setText(""+goodsinfo.getOld_price());
			// setFlags replaces all paint flags with strike-through plus anti-aliasing.
			holder.oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			String str = goodsinfo.getDiscount();
			// A discount that is null, empty or "0" hides the label, while "8.5" is shown as
			// "8.5折".
			if(!TextUtils.isEmpty(str) && !"0".equals(str)){
				holder.discountTextView.setText(str+"折");
				holder.discountTextView.setVisibility(View.VISIBLE);
			}else{
				holder.discountTextView.setVisibility(View.GONE);
			}
		}
		// Binding the last row sends LOAD_NEXT_PAGE to the handler to load more. It fires again
		// whenever that row is rebound. With an empty list no row is bound, so it never fires.
		if( position >= getCount()-1){
			//滚动到列表尾部时开始加载更多
			if(mHandler != null)
			mHandler.sendEmptyMessage(BaseListFragment.LOAD_NEXT_PAGE);
		}
		return convertView;
	}

	static class Holder {
		TextView titleTextView;
		ImageView image;
		TextView priceTextView;
		TextView addressTextView;
		ImageView freePostImageView;
		TextView oldPriceTextView;
		TextView salesTextView;
		TextView tempTextView;
		TextView discountTextView;
	}

}
