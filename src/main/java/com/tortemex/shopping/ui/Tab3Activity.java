/*
 * Shows the saved favorites, read from the Goods_Table content provider into Goods objects.
 * onStart reloads the whole list each time the screen becomes visible and switches between the
 * list and an empty-state layout. A tap opens WebviewActivity for that item. A long press asks for
 * confirmation, then deletes the row from the provider by its id and removes it from mGoodsList,
 * which holds the list between these calls.
 */
package com.tortemex.shopping.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.GoodsListAdapter;
import com.tortemex.shopping.database.Shopping.Goods_Table;
import com.tortemex.shopping.ui.domain.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 收藏夹界面
 * 
 * @file Tab3Activity.java
 */
public class Tab3Activity extends BaseActivity implements OnItemClickListener,
		OnItemLongClickListener {
	private FrameLayout mNoResultLayout;
	private ListView mListView;
	private GoodsListAdapter adapter;
	private ArrayList<Goods> mGoodsList;
	private ImageLoader mImageLoader;
	
	/**
	 * Columns fetched by initData; every name passed to getColumnIndex there must appear here.
	 * "_id" is fetched but not read.
	 */
	private String[] goodsProjection = { "_id",
			"id", "name",
			"price", "type",
			"address", "preference",
			"url", "bigimagepath",
			"middleimagepath", "smallimagepath",
			"freepost", "sales",
			"old_price", "discount",
			"intro", "from_shop",
			"num_iid", "baoyou", 
			"cuxiao", "fuwu",
			"haoping", "zhongping",
			"chaping" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2_activity);
		mNoResultLayout = (FrameLayout) findViewById(R.id.noResultLayout);
		mListView = (ListView) findViewById(R.id.favListView);
		mImageLoader = ImageLoader.getInstance();
		adapter = new GoodsListAdapter(this, mImageLoader);
		mListView.setAdapter(adapter);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reloading here rather than in onCreate means favorites added or removed on other screens
		// show up when the user comes back.
		mGoodsList = initData();
		adapter.setData(mGoodsList);
		adapter.notifyDataSetChanged();

		// Both visibilities are set in each branch, so an earlier empty or non-empty state never
		// lingers after a reload.
		if (mGoodsList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoResultLayout.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoResultLayout.setVisibility(View.GONE);
		}
	}

	private ArrayList<Goods> initData() {
		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		// Read at once into the list, so the cursor is closed before returning.
		Cursor cursor = getContentResolver().query(Goods_Table.CONTENT_URI,
				goodsProjection, null, null, null);
		// moveToFirst fails on an empty cursor, which skips the loop and returns an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Column indexes are looked up by name again for every row.
				int id = cursor.getInt(cursor
						.getColumnIndex("id"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				double price = cursor.getDouble(cursor
						.getColumnIndex("price"));
				String type = cursor.getString(cursor
						.getColumnIndex("type"));
				String address = cursor.getString(cursor
						.getColumnIndex("address"));
				String preference = cursor.getString(cursor
						.getColumnIndex("preference"));
				String url = cursor.getString(cursor
						.getColumnIndex("url"));
				String bigimagepath = cursor.getString(cursor
						.getColumnIndex("bigimagepath"));
				String middleimagepath = cursor.getString(cursor
						.getColumnIndex("middleimagepath"));
				String smallimagepath = cursor.getString(cursor
						.getColumnIndex("smallimagepath"));
				String freePost = cursor.getString(cursor
						.getColumnIndex("freepost"));
				int sales = cursor.getInt(cursor
						.getColumnIndex("sales"));
				Double oldPrice = cursor.getDouble(cursor
						.getColumnIndex("old_price"));
				String discount = cursor.getString(cursor
						.getColumnIndex("discount"));
				String intro = cursor.getString(cursor
						.getColumnIndex("intro"));
				String from = cursor.getString(cursor
						.getColumnIndex("from_shop"));
				String num_iid = cursor.getString(cursor
						.getColumnIndex("num_iid"));
				String baoyou = cursor.getString(cursor
						.getColumnIndex("baoyou"));
				String cuxiao = cursor.getString(cursor
						.getColumnIndex("cuxiao"));
				String fuwu = cursor.getString(cursor
						.getColumnIndex("fuwu"));
				String haoping = cursor.getString(cursor
						.getColumnIndex("haoping"));
				String zhongping = cursor.getString(cursor
						.getColumnIndex("zhongping"));
				String chaping = cursor.getString(cursor
						.getColumnIndex("chaping"));
				
				
				// Every fetched column except _id is copied onto the new Goods object.
				Goods tempGoods = new Goods();
				tempGoods.setId(id);
				tempGoods.setName(name);
				tempGoods.setPrice(price);
				tempGoods.setType(type);
				tempGoods.setAddress(address);
				tempGoods.setPreference(preference);
				tempGoods.setUrl(url);
				tempGoods.setBigimagepath(bigimagepath);
				tempGoods.setMiddleimagepath(middleimagepath);
				tempGoods.setSmallimagepath(smallimagepath);
				tempGoods.setFreePost(freePost);
				tempGoods.setSales(sales);
				tempGoods.setOld_price(oldPrice);
				tempGoods.setDiscount(discount);
				tempGoods.setIntro(intro);
				tempGoods.setFrom(from);
				tempGoods.setNum_iid(num_iid);
				tempGoods.setBaoyou(baoyou);
				tempGoods.setCuxiao(cuxiao);
				tempGoods.setFuwu(fuwu);
				tempGoods.setHaoping(haoping);
				tempGoods.setZhongping(zhongping);
				tempGoods.setChaping(chaping);

				goodsList.add(tempGoods);
			} while (cursor.moveToNext());
		}
		// Closed whether or not it held rows; a null cursor just produces the empty list.
		if (cursor != null) {
			cursor.close();
		}
		return goodsList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The guard keeps an empty or not yet loaded list from being indexed; otherwise position
		// is used directly as an index into mGoodsList.
		if (mGoodsList != null && mGoodsList.size() > 0) {
			Goods temp = mGoodsList.get(position);
			Intent intent = new Intent(this, WebviewActivity.class);
			// The whole Goods object is passed, along with its url, its shop name and a "favorite"
			// marker as separate extras.
			intent.putExtra("goods", temp);
			intent.putExtra("path", temp.getUrl());
			intent.putExtra("title", temp.getFrom());
			intent.putExtra("from", "favorite");
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press calls exitSystem on its down event; other keys get default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// If onStart has not loaded the list yet, returning false leaves the long press unhandled.
		if (mGoodsList == null) {
			return false;
		}

		// Final so that the dialog's listener can still reach it after this method returns.
		final Goods goods = mGoodsList.get(position);
		new AlertDialog.Builder(this).setTitle("从收藏中删除此商品")
				.setMessage(goods.getName())
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int productId = goods.getId();
						// Deletes by matching the item's "id" column, not the provider's "_id".
						getContentResolver().delete(Goods_Table.CONTENT_URI,
								"id=" + productId, null);
						// remove(goods) removes the first element equal to goods. Only the empty
						// case needs handling here, because the list was not empty before the
						// delete.
						mGoodsList.remove(goods);
						adapter.notifyDataSetChanged();
						if (mGoodsList.size() == 0) {
							mListView.setVisibility(View.GONE);
							mNoResultLayout.setVisibility(View.VISIBLE);
						}
					}
				}).setNegativeButton("取消", null).show();
		// Returning true consumes the long press.
		return true;
	}
}
