/*
 * Shows one product, received as the "goods" Parcelable extra along with the "categoryid" and
 * "from" extras, and reports the view through StatisticsDataHandler. onCreate fills the text views
 * and picks either a swipeable ViewFlow gallery or a single ImageView. It also reads the local
 * Goods_Table to learn whether this product is already a favourite and how many favourites exist.
 * onClick then adds or deletes the favourite row, shares the product, or opens its URL in
 * WebviewActivity. mHasCollection follows whether the row exists and sets the fav button's
 * drawable, while mCollectionCount is read once in onCreate.
 */
package com.tortemex.shopping.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.ProductImageAdapter;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.Utils;
import com.tortemex.shopping.widget.CircleFlowIndicator;
import com.tortemex.shopping.widget.ProductView;
import com.tortemex.shopping.widget.ViewFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GoodsDetailActivity extends BaseActivity {

	private Button backBtn;
	private ViewFlow viewFlow;
	private TextView nameTextView;
	private TextView currentPriceTextView;
	private TextView oldPriceTextView;
	private TextView discountTextView;
	private TextView baoyouTextView;
	private TextView cuxiaoTextView;
	private TextView fuwuTextView;
	private TextView haopinglvTextView;
	private TextView haopingTextView;
	private TextView zhongpingTextView;
	private TextView chapingTextView;
	private TextView introTextView;
	private Goods goods;
	private Button buyBtn;

	private ProductView productView;

	private Button mFavBtn;
	private Button mShareBtn;
	
	private ImageView imageView;
	
	/**
	 * True while this goods id has a row in Goods_Table; set in onCreate and flipped on each
	 * successful fav click.
	 */
	private boolean mHasCollection;
	
	/**
	 * Column list for Goods_Table queries; addFav writes every column listed here except _id.
	 */
	private String[] goodsProjection = { "_id", "id", "name", "price", "type", "address", "preference", "url",
			"bigimagepath", "middleimagepath", "smallimagepath", "smallurl", "middleurl", "freepost", "sales",
			"old_price", "discount", "intro", "from_shop", "num_iid", "baoyou", "cuxiao", "fuwu", "haoping",
			"zhongping", "chaping" };
	
	/**
	 * Number of favourite rows when the screen opened. It stays 0 for an empty table and is not
	 * changed by addFav or delFav.
	 */
	private int mCollectionCount;
	
	/**
	 * Source tag from the "from" extra, passed on to both statistics calls.
	 */
	private String mFrom;
	
	private String mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetail);
		buyBtn = (Button) findViewById(R.id.buyBtn);
		nameTextView = (TextView) findViewById(R.id.nameTextView);

		productView = (ProductView) findViewById(R.id.productView);

		currentPriceTextView = (TextView) findViewById(R.id.currentPriceTextView);
		oldPriceTextView = (TextView) findViewById(R.id.oldPriceTextView);
		discountTextView = (TextView) findViewById(R.id.discountTextView);
		baoyouTextView = (TextView) findViewById(R.id.baoyouTextView);
		cuxiaoTextView = (TextView) findViewById(R.id.cuxiaoTextView);
		fuwuTextView = (TextView) findViewById(R.id.fuwuTextView);
		haopinglvTextView = (TextView) findViewById(R.id.haopinglvTextView);
		haopingTextView = (TextView) findViewById(R.id.haopingTextView);
		zhongpingTextView = (TextView) findViewById(R.id.zhongpingTextView);
		chapingTextView = (TextView) findViewById(R.id.chapingTextView);
		introTextView = (TextView) findViewById(R.id.introTextView);
		backBtn = (Button) findViewById(R.id.backBtn);
		mFavBtn = (Button) findViewById(R.id.favBtn);
		mShareBtn = (Button) findViewById(R.id.shareBtn);
		
		imageView = (ImageView) findViewById(R.id.imageView);
		
		mFavBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		
		// The extras and the "goods" Parcelable must be present, because the rest of onCreate uses
		// goods without checking it.
		goods = (Goods) getIntent().getExtras().getParcelable("goods");
		mCategoryId = getIntent().getStringExtra("categoryid");

		nameTextView.setText(goods.getName());
		currentPriceTextView.setText("￥" + goods.getPrice());
		oldPriceTextView.setText("￥" + goods.getOld_price());
		// setFlags replaces all of the paint's flags, so anti-aliasing is set again together with
		// the strike-through on the old price.
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		String discount = goods.getDiscount();
		// The badge is shown only for a non-empty discount other than "0"; for example, "8.5" is
		// displayed as "8.5折".
		if (!TextUtils.isEmpty(discount) && !"0".equals(discount)) {
			discountTextView.setText(discount + "折");
			discountTextView.setVisibility(View.VISIBLE);
		} else {
			discountTextView.setVisibility(View.GONE);
		}
		
		
		mFrom = getIntent().getStringExtra("from");
		String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
		// Both callbacks are empty, so success and failure of this view statistic are ignored.
		// Joining mCategoryId with "" turns a missing extra into the text "null".
		StatisticsDataHandler.getInstance().publishGoodsInfoTask(uid, mFrom, goods.getId()+"", mCategoryId+"", new IDataHandler() {
			
			@Override
			public void loadSuccess(Object data) {
				
			}
			
			@Override
			public void loadFail(Object data) {
				
			}
		});
		

		String haoping = goods.getHaoping();
		String zhongping = goods.getZhongping();
		String chaping = goods.getChaping();
		// Shows the value Utils.getHaoping builds from the three rating counts, which are also
		// shown unchanged below.
		haopinglvTextView.setText(Utils.getHaoping(haoping, zhongping,
				chaping));

		// The baoyou, cuxiao and fuwu views are hidden, not left blank, when their text is empty.
		if (!TextUtils.isEmpty(goods.getBaoyou())) {
			baoyouTextView.setText(goods.getBaoyou());
		} else {
			baoyouTextView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(goods.getCuxiao())) {
			cuxiaoTextView.setText(goods.getCuxiao());
		} else {
			cuxiaoTextView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(goods.getFuwu())) {
			fuwuTextView.setText(goods.getFuwu());
		} else {
			fuwuTextView.setVisibility(View.GONE);
		}

		haopingTextView.setText(goods.getHaoping());
		zhongpingTextView.setText(goods.getZhongping());
		chapingTextView.setText(goods.getChaping());

		// intro is parsed as HTML, so its markup is rendered rather than shown as tags.
		introTextView.setText(Html.fromHtml(goods.getIntro()));

		viewFlow = productView.getViewFlow();
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The big image always comes first. Middle and small are added only when they are
		// non-empty and differ from the big one. They are not compared with each other, so equal
		// middle and small paths still give three entries.
		imageUrls.add(goods.getBigimagepath());
		if(!TextUtils.isEmpty(goods.getMiddleimagepath())&&!goods.getBigimagepath().equals(goods.getMiddleimagepath())){
			imageUrls.add(goods.getMiddleimagepath());
		}
		if(!TextUtils.isEmpty(goods.getSmallimagepath())&&!goods.getBigimagepath().equals(goods.getSmallimagepath())){
			imageUrls.add(goods.getSmallimagepath());
		}
		// Two or more images go into the ViewFlow carousel with its circle indicator; a single
		// image uses the plain ImageView.
		if (imageUrls.size() > 1) {
			productView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			
			ProductImageAdapter adapter = new ProductImageAdapter(this);
			adapter.setData(imageUrls);
			viewFlow.setAdapter(adapter);
			viewFlow.setmSideBuffer(imageUrls.size());
			CircleFlowIndicator indic = productView.getCircleFlowIndicator();
			viewFlow.setFlowIndicator(indic);
			viewFlow.setSelection(90);
		} else {
			productView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			
			// Universal Image Loader keeps the single image in both the memory cache and the disk
			// cache.
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.build();
			ImageLoader.getInstance().displayImage(goods.getBigimagepath(),
					imageView, mOptions);
			
		}

		backBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		// The selection reads, for example, "123=id"; if any row matches, the product is already a
		// favourite.
		Cursor c = managedQuery(Shopping.Goods_Table.CONTENT_URI,
				goodsProjection, goods.getId() + "="
						+ "id", null, null);
		if (c != null && c.getCount() > 0) {
			mHasCollection = true;
			mFavBtn.setBackgroundResource(R.drawable.fav_pressed);
		} else {
			mHasCollection = false;
			mFavBtn.setBackgroundResource(R.drawable.fav_normal);
		}
		// Counts all favourite rows, used for the limit check in onClick.
		Cursor cursor = managedQuery(Shopping.Goods_Table.CONTENT_URI,
				goodsProjection, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			mCollectionCount = cursor.getCount();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.favBtn:
			// Already a favourite: the row is deleted and the button goes back to its normal
			// drawable.
			if (mHasCollection) {
				delFav();
				mFavBtn.setBackgroundResource(R.drawable.fav_normal);
				Utils.showMessage(this, "取消收藏!");
				mHasCollection = false;
			} else {
				// The check is strictly greater than 30, so with 30 stored favourites a 31st is
				// still accepted and with 31 it is refused. mCollectionCount is fixed after
				// onCreate, so adds and removes on this screen do not change it.
				if(mCollectionCount > 30){
					Utils.showMessage(this, "收藏商品已达上限！");
					break;
				}
				
				String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
				// The store statistic is sent before the row is inserted, and its callbacks are
				// empty.
				StatisticsDataHandler.getInstance().publishStoreTask(uid, mFrom, goods.getId()+"", new IDataHandler() {
					
					@Override
					public void loadSuccess(Object data) {
						
					}
					
					@Override
					public void loadFail(Object data) {
						
					}
				});
				
				
				addFav();
				mFavBtn.setBackgroundResource(R.drawable.fav_pressed);
				Utils.showMessage(this, "亲，眼光不错哟！");
				mHasCollection = true;
			}
			break;

		case R.id.shareBtn:
			if (goods != null) {
				// The share text is the name and price, such as "Shoes ￥99", with the middle image
				// URL as the picture and a fixed link.
				String content = goods.getName() + " ￥" + goods.getPrice();
				String pic_url = goods.getMiddleurl();
				share("http://www.126.am/goshopping", pic_url, content);
			}

			break;
		case R.id.buyBtn:
			// Passes the product URL, the goods itself, its shop name as the title and "detail" as
			// the source to WebviewActivity. categoryid is passed as a string, which is "null"
			// when the extra was absent.
			Intent intent = new Intent(GoodsDetailActivity.this,
					WebviewActivity.class);
			intent.putExtra("path", goods.getUrl());
			intent.putExtra("goods",goods);
			intent.putExtra("title",goods.getFrom());
			intent.putExtra("from", "detail");
			intent.putExtra("categoryid", ""+mCategoryId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Inserts the goods as a Goods_Table row unless a row with the same id already exists, so
	 * repeated calls do not duplicate it. This query goes through the content resolver directly,
	 * not managedQuery, which is why the cursor is closed here.
	 */
	private void addFav() {
		Cursor cursor = getContentResolver().query(
				Shopping.Goods_Table.CONTENT_URI,
				goodsProjection,
				"id"
						+ "=" + goods.getId(), null, null);
		if (cursor.getCount() == 0) {
			// 如果数据库不存在，则插入数据库
			ContentValues values = new ContentValues();
			// Each column gets the matching Goods getter, except from_shop, which takes getFrom.
			values.put("id", goods.getId());
			values.put("name", goods.getName());
			values.put("price", goods.getPrice());
			values.put("type", goods.getType());
			values.put("address", goods.getAddress());
			values.put("preference",
					goods.getPreference());
			values.put("url", goods.getUrl());
			values.put("bigimagepath",
					goods.getBigimagepath());
			values.put("middleimagepath", goods.getMiddleimagepath());
			values.put("smallimagepath", goods.getSmallimagepath());
			values.put("smallurl", goods.getSmallurl());
			values.put("middleurl",
					goods.getMiddleurl());
			values.put("freepost", goods.getFreePost());
			values.put("sales", goods.getSales());
			values.put("old_price", goods.getOld_price());
			values.put("discount", goods.getDiscount());
			values.put("intro", goods.getIntro());
			values.put("from_shop", goods.getFrom());
			values.put("num_iid", goods.getNum_iid());
			values.put("baoyou", goods.getBaoyou());
			values.put("cuxiao", goods.getCuxiao());
			values.put("fuwu", goods.getFuwu());
			values.put("haoping", goods.getHaoping());
			values.put("zhongping", goods.getZhongping());
			values.put("chaping", goods.getChaping());
			getContentResolver().insert(
					Shopping.Goods_Table.CONTENT_URI,
					values);
		}
		cursor.close();
	}

	/**
	 * Deletes every Goods_Table row whose id equals this product's id; if there is none, no row is
	 * affected.
	 */
	private void delFav(){
		int productId = goods.getId();
		getContentResolver().delete(
				Shopping.Goods_Table.CONTENT_URI,
				"id" + "="
						+ productId, null);
	}
}
