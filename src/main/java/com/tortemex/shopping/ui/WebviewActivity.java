/*
 * Shows the page given in the path extra inside a WebView. The optional extras are title, type,
 * from, categoryid and a parcelable goods item. When goods is present, favorite and share buttons
 * appear, favorites are stored through the Goods_Table content provider, and click, store and buy
 * events go to StatisticsDataHandler. Loading feedback works as a small state machine.
 * onPageStarted posts SHOW_LOADING to mHandler, and onPageFinished starts a 400 ms Timer. The
 * timer posts DISMISS_LOADING only if no new page has started in the meantime. Back navigation
 * skips history entries whose URL contains click., and a non-empty type sends back presses to
 * MainActivity.
 */
package com.tortemex.shopping.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.util.ITimer;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.Timer;
import com.tortemex.shopping.util.Utils;
import com.tortemex.shopping.widget.LoadStateView;

/**
 * webview 界面，处理商品、订单等
 */
public class WebviewActivity extends BaseActivity{
	protected static final int DISMISS_LOADING = 10;
	protected static final int SHOW_LOADING = 11;
	protected static final int SHOW_404 = 12;
	protected static final int SHOW_NORMAL = 13;
	private WebView mWebView;
	private TextView mTitleTextView;
	private Button mBackBtn, mShareBtn, mFavBtn;
	private LoadStateView loadstate = null;
	private String currentUrl, mTitle;
	/**
	 * isProgressShowing tracks whether the loading view is up, so SHOW_LOADING is posted once per
	 * visible spinner. isPageLoading is true between onPageStarted and onPageFinished, and it
	 * stops the timer from hiding the spinner while a follow-up page loads.
	 */
	private boolean isProgressShowing, isPageLoading;
	/**
	 * Created lazily in onPageFinished and set back to null in doTimeout, so at most one timer
	 * exists at a time.
	 */
	private Timer mTimer;
	private Goods mGoods;
	/**
	 * Read once in onCreate. It is used only by the limit check in onClick, and neither addFav nor
	 * delFav changes it.
	 */
	private int mCollectionCount;
	private String mFrom;//埋点数据来自于哪里
	private boolean mHasCollection;
	private String mType;
	/**
	 * The column list for Goods_Table queries. addFav writes every column here except _id.
	 */
	private String [] goodsProjection = new String[]{"_id", "id",
			  "name", "price", "type", "address",
			  "preference", "url", "bigimagepath",
			  "middleimagepath", "smallimagepath", "smallurl",
			  "middleurl", "freepost", "sales",
			  "old_price", "discount", "intro",
			  "from_shop", "num_iid", "baoyou",
			  "cuxiao", "fuwu", "haoping",
			  "zhongping", "chaping"};
	private String mCategoryId = "";// 统计埋点上报的categoryid参数值
	private String lastTitle = "";// 防止重复上报购买埋点：上次上报的标题
	private long lastTime = 0;// 防止重复上报购买埋点：上次上报的时间

	// 消息表字段
	private String[] messageProjection = new String[] { "_id", "id", "title",
			"url", "channel_id", "add_time", "show_time",
			"has_show", "type", "categoryId" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mWebView = (WebView) findViewById(R.id.myWebview);
		mBackBtn = (Button) findViewById(R.id.backBtn);
		mFavBtn = (Button) findViewById(R.id.favBtn);
		mShareBtn = (Button)findViewById(R.id.shareBtn);
		mBackBtn.setOnClickListener(this);
		mFavBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		loadstate = (LoadStateView) findViewById(R.id.downloadStatusBox);
		mTitleTextView = (TextView)findViewById(R.id.titleTextView);
		// 使能WebView的Javascript功能
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		// Network images stay blocked until the first DISMISS_LOADING, so page text can render
		// before images are fetched.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// The title extra is used twice: as the header text and as the product title reported in
		// the click and buy events.
		currentUrl = getIntent().getStringExtra("path");// 网址
		mTitle = getIntent().getStringExtra("title");// 标题
		mType = getIntent().getStringExtra("type");// 非空时返回键回到app首页
		mFrom = getIntent().getStringExtra("from");// 来源
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleTextView.setText(mTitle);
		}
		mCategoryId = getIntent().getStringExtra("categoryid");
		isProgressShowing = false;
		isPageLoading = false;
		mTimer = null;
		mWebView.loadUrl(currentUrl);
		// Calling getExtras() requires the intent to carry extras. Goods itself may be absent.
		mGoods = (Goods) getIntent().getExtras().getParcelable("goods");//商品
		if (mGoods != null) {
			if (!TextUtils.isEmpty(mFrom)) {
				String uid = SharedPreferenceUtil.getInstance(WebviewActivity.this).getStringValue("uid", "");
				// A click event is reported only when both goods and a non-empty from value are
				// present.
				StatisticsDataHandler.getInstance().publishGoodsClickTask(uid,mFrom, mTitle, mGoods.getId() + "", mCategoryId,new IDataHandler() {
							public void loadSuccess(Object objData) {}
							public void loadFail(Object objData) {}
				});
			}
			mFavBtn.setVisibility(View.VISIBLE);//显示收藏按钮
			// Whether a favorite row already exists for this goods id decides both mHasCollection
			// and the button's background.
			Cursor c = managedQuery(Shopping.Goods_Table.CONTENT_URI,goodsProjection, mGoods.getId() + "=" + "id", null,  null);
			if (c != null && c.getCount() > 0) {
				mHasCollection = true;
				mFavBtn.setBackgroundResource(R.drawable.fav_pressed);
			} else {
				mHasCollection = false;
				mFavBtn.setBackgroundResource(R.drawable.fav_normal);
			}
			Cursor cursor = managedQuery(Shopping.Goods_Table.CONTENT_URI, goodsProjection, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				mCollectionCount = cursor.getCount();//数据库中收藏商品数
			}
		} else {
			// Without goods there is nothing to favorite or share, so both buttons are hidden.
			mShareBtn.setVisibility(View.GONE);
			mFavBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backBtn:
				if (!TextUtils.isEmpty(mType)) {//支付宝需要重启首页
					Intent intent = new Intent(this, MainActivity.class); 
					// The no-animation flag makes the switch to MainActivity instant. This
					// activity is not finished here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
					startActivity(intent);
				} else {
					finish();
				}
				break;
			case R.id.favBtn:
				// Toggles the favorite state. Removing deletes the provider row. Adding first
				// checks the limit, then reports the store event, then inserts. The limit test is
				// strictly greater than 30, so with 30 stored the add goes ahead, and with 31 it
				// is refused.
				if (mHasCollection) {
					delFav();
					mFavBtn.setBackgroundResource(R.drawable.fav_normal);
					Utils.showMessage(this, "取消收藏!");
					mHasCollection = false;
				} else {//收藏
					if (mCollectionCount > 30) {//收藏够了
						Utils.showMessage(this, "收藏商品已达上限！");
						return;
					}
					String uid = SharedPreferenceUtil.getInstance(WebviewActivity.this).getStringValue("uid", "");
					StatisticsDataHandler.getInstance().publishStoreTask(uid,mFrom, mGoods.getId() + "", new IDataHandler() {
								public void loadSuccess(Object objData) {}
								public void loadFail(Object objData) {
								}
					});// 埋点
					addFav();
					mFavBtn.setBackgroundResource(R.drawable.fav_pressed);
					Utils.showMessage(this, "亲，眼光不错哟！");
					mHasCollection = true;
				}
				break;
			case R.id.shareBtn:// 分享
				if (mGoods != null) {
					String content = mGoods.getName() + " \uffe5" + mGoods.getPrice();
					String pic_url = mGoods.getMiddleurl();
					share("http://www.126.am/goshopping", pic_url, content);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: with history [list, click.x, product] at index 2, the previous entry contains
		// click., so goBack is skipped. The key then falls through to the type check below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {// 按下返回键，同时页面可以后退
			WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();

			if ((mWebBackForwardList.getCurrentIndex() > 0)
					&& (!(mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1)
							.getUrl().contains("click.")))) {// 表示历史记录>0且上一个记录不是点击统计接口
				mWebView.goBack();
				return true;
			}
		}
		// When type is set, the back key is consumed and MainActivity is started without this
		// activity finishing. This also happens when there is no usable history.
		if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(mType)) {//支付宝跳转应该重回一遍主页
			Intent intent = new Intent(this, MainActivity.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			startActivity(intent);
		} else {
			// Reached for every other key, and for back when type is empty.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private class MyWebViewClient extends WebViewClient implements ITimer {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri query_string = Uri.parse(url);
			String query_scheme = query_string.getScheme();

			if (query_scheme.equalsIgnoreCase("https") || (query_scheme.equalsIgnoreCase("http"))) {
				view.loadUrl(url);
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isPageLoading = true;

			if (!isProgressShowing) {
				Message msg = Message.obtain();
				msg.what = WebviewActivity.SHOW_LOADING;
				mHandler.sendMessage(msg);
				isProgressShowing = true;
			}

			// 监听购买埋点上报
			if ((url.contains("alipay.com") || url.contains("m.jd.com/order/submit")) && !TextUtils.equals(lastTitle, mTitle) && (System.currentTimeMillis() - lastTime) > 120000) {
				// Both guards must pass: a title different from the last reported one, and more
				// than 120000 ms since the last report. A repeat with the same title is skipped at
				// any time, and a new title only 90000 ms later is also skipped. The guards are
				// updated before the report is sent.
				lastTitle = mTitle;
				lastTime = System.currentTimeMillis();
				String uid = SharedPreferenceUtil.getInstance(WebviewActivity.this).getStringValue("uid", "");
				if (mGoods != null) {
					StatisticsDataHandler.getInstance().publishBuyTask(uid,mFrom,mGoods.getPrice() + "",mTitle, mGoods.getId() + "", mCategoryId,
							new IDataHandler() {
								public void loadSuccess(Object objData) {}
								public void loadFail(Object objData) {
								}
							});
				} else {
					// Without goods, the price and id are sent as empty strings.
					StatisticsDataHandler.getInstance().publishBuyTask(uid,mFrom,"",mTitle,"", mCategoryId,
							new IDataHandler() {
								public void loadSuccess(Object objData) {}
								public void loadFail(Object objData) {
								}
							});
				}

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			isPageLoading = false;

			// The spinner is not hidden as soon as a page finishes. A 400 ms delay first lets a
			// redirect start the next page, and that keeps the spinner up.
			if (mTimer == null) {
				mTimer = new Timer(400L, this, this);
			}

			if ((mTimer != null) && (!mTimer.isStarted())) {
				mTimer.start();
			}
		}

		@Override
		public void doTimeout(Timer timer) {
			// The spinner is hidden only if it is showing and no page has started since. The timer
			// is then stopped and dropped, so the next onPageFinished creates a fresh one.
			if (isProgressShowing && !isPageLoading) {
				Message msg = Message.obtain();
				msg.what = WebviewActivity.DISMISS_LOADING;
				mHandler.sendMessage(msg);
				isProgressShowing = false;
			}

			if (mTimer != null) {
				mTimer.stop();
			}

			mTimer = null;
		}
	}
	
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// An alert with a non-empty message is cancelled and reported as handled, so no dialog
			// is shown. An empty message returns false, leaving the alert to the WebView's default
			// handling.
			if (message.length() != 0) {
				result.cancel();
				return true;
			}
			return false;
		}
	}

	/**
	 * Created with the looper of the thread that constructs the activity. Loading-view changes
	 * posted from the web client callbacks run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS_LOADING:
				loadstate.stopLoad();
				// Images are unblocked at the first dismiss and stay unblocked for all later
				// pages.
				mWebView.getSettings().setBlockNetworkImage(false);
				break;
			case SHOW_LOADING:
				loadstate.startLoad();
				break;
			}
		}
	};
	
	private void addFav() {//收藏商品
		// The lookup by id stops a second add from inserting a duplicate row. The cursor is closed
		// whether or not an insert happened.
		Cursor cursor = getContentResolver().query(Shopping.Goods_Table.CONTENT_URI,
				goodsProjection, "id=" + mGoods.getId(), null, null);
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("id", mGoods.getId());
			values.put("name", mGoods.getName());
			values.put("price", mGoods.getPrice());
			values.put("type", mGoods.getType());
			values.put("address", mGoods.getAddress());
			values.put("preference", mGoods.getPreference());
			values.put("url", mGoods.getUrl());
			values.put("bigimagepath", mGoods.getBigimagepath());
			values.put("middleimagepath", mGoods.getMiddleimagepath());
			values.put("smallimagepath", mGoods.getSmallimagepath());
			values.put("smallurl", mGoods.getSmallurl());
			values.put("middleurl", mGoods.getMiddleurl());
			values.put("freepost", mGoods.getFreePost());
			values.put("sales", mGoods.getSales());
			values.put("old_price", mGoods.getOld_price());
			values.put("discount", mGoods.getDiscount());
			values.put("intro", mGoods.getIntro());
			values.put("from_shop", mGoods.getFrom());
			values.put("num_iid", mGoods.getNum_iid());
			values.put("baoyou", mGoods.getBaoyou());
			values.put("cuxiao", mGoods.getCuxiao());
			values.put("fuwu", mGoods.getFuwu());
			values.put("haoping", mGoods.getHaoping());
			values.put("zhongping", mGoods.getZhongping());
			values.put("chaping", mGoods.getChaping());
			
			getContentResolver().insert(Shopping.Goods_Table.CONTENT_URI, values);
		}
		cursor.close();
	}
	
	private void delFav() {//删除收藏商品
		int productId = mGoods.getId();
		// Deletes every favorite row whose id matches this goods id.
		getContentResolver().delete(Shopping.Goods_Table.CONTENT_URI, "id=" + productId, null);
	}

}
