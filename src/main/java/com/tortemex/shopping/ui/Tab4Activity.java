/*
 * A tab screen of account, shopping and app actions. onCreate sets this activity as the click
 * listener for every row view. onClick dispatches on the view id to open a web page in
 * WebviewActivity or OauthWebviewActivity, start the feedback screen, run a manual update check,
 * wipe and rebuild the image cache, or open the message center. The only shared state is canClick,
 * which onCreate sets from whether the message table has rows. The back key calls exitSystem,
 * inherited from BaseActivity, instead of the default handling.
 */
package com.tortemex.shopping.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.util.FileUtils;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class Tab4Activity extends BaseActivity{
	private TextView mVersionUpdateBtn, mClearCacheBtn, mFeedBackBtn, mBroadcastBtn;
	private LinearLayout mTaobaoInfoLayout, mPurchase_history, mShoppingCart, mLogistics;
	/**
	 * Set once in onCreate, to true only when the message provider returned at least one row. It
	 * both greys the broadcast row's text and gates that row's click in onClick.
	 */
	private boolean canClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab4_activity);
		//取消友盟自动提示
		UmengUpdateAgent.setUpdateAutoPopup(false);
		mVersionUpdateBtn = (TextView) findViewById(R.id.versionUpdateBtn);
		mClearCacheBtn = (TextView) findViewById(R.id.clearCacheBtn);
		mFeedBackBtn = (TextView) findViewById(R.id.feedBackBtn);
		mBroadcastBtn = (TextView)findViewById(R.id.broadcastBtn);
		mTaobaoInfoLayout = (LinearLayout) findViewById(R.id.taobaoInfoLayout);
		mTaobaoInfoLayout.setOnClickListener(this);
		mPurchase_history = (LinearLayout)findViewById(R.id.purchase_history);
		mShoppingCart = (LinearLayout)findViewById(R.id.shopping_cart);
		mLogistics = (LinearLayout)findViewById(R.id.logistics);
		mVersionUpdateBtn.setOnClickListener(this);
		mClearCacheBtn.setOnClickListener(this);
		mFeedBackBtn.setOnClickListener(this);
		mBroadcastBtn.setOnClickListener(this);
		mPurchase_history.setOnClickListener(this);
		mShoppingCart.setOnClickListener(this);
		mLogistics.setOnClickListener(this);
		// managedQuery ties the cursor to the activity's lifecycle. Only the row count is read, so
		// a null cursor and an empty table both lead to the disabled state.
		Cursor cursor = managedQuery(Shopping.MESSAGE_TABLE.CONTENT_URI,null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			canClick = true;
		} else {
			canClick = false;
			// The grey text is only a visual hint. The row still receives clicks, and onClick
			// ignores them while canClick is false.
			mBroadcastBtn.setTextColor(Color.parseColor("#cbcbcb"));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.taobaoInfoLayout://淘宝账号
			Intent intentOauth = new Intent(Tab4Activity.this, OauthWebviewActivity.class);
			// The client_id comes from the TAOBAO_APPKEY preference. The path and title extras are
			// the same keys that WebviewActivity reads in its onCreate.
			intentOauth.putExtra("path", "https://oauth.taobao.com/authorize?response_type=token&client_id="
					+ SharedPreferenceUtil.getInstance(this).getStringValue("TAOBAO_APPKEY", "") + "&view=wap");
			intentOauth.putExtra("title", "淘宝账号");
			startActivity(intentOauth);
			break;
		case R.id.purchase_history://购买记录
			Intent intentRecord = new Intent(Tab4Activity.this, WebviewActivity.class);
			intentRecord.putExtra("path", "http://h5.m.taobao.com/my/index.htm#!orderList-4/-Z1");
			intentRecord.putExtra("title", "购买记录");
			startActivity(intentRecord);
			break;
		case R.id.shopping_cart://购物车
			Intent intentShopping = new Intent(Tab4Activity.this, WebviewActivity.class);
			intentShopping.putExtra("path", "http://d.m.taobao.com/my_bag.htm");
			intentShopping.putExtra("title", "购物车");
			startActivity(intentShopping);
			break;
		case R.id.logistics://查物流
			Intent intentWuliu = new Intent(Tab4Activity.this, WebviewActivity.class);
			intentWuliu.putExtra("path", "http://h5.m.taobao.com/my/index.htm#!orderList-5/-Z1");
			intentWuliu.putExtra("title", "查物流");
			startActivity(intentWuliu);
			break;
		case R.id.feedBackBtn:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.versionUpdateBtn:
			updateSoftware();
			break;
		case R.id.clearCacheBtn:
			// The cache directory is deleted before the shared loader is rebuilt. The new
			// configuration uses three threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), a memory
			// cache of 1000000 bytes, one cached size per image, and MD5-hashed disc file names.
			File file = StorageUtils.getCacheDirectory(this);
			FileUtils.RecursionDeleteFile(file);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCacheSize(1000000)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.enableLogging()
			.build();
			// destroy and init replace the configuration of the shared ImageLoader instance, so every
			// screen that loads images picks up these settings.
			ImageLoader.getInstance().destroy();
			ImageLoader.getInstance().init(config);
			Toast.makeText(this, "缓存已删除!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.broadcastBtn:
			// While the message table was empty at creation, the tap does nothing.
			if (canClick ) {
				Intent intent = new Intent(Tab4Activity.this, MessageCenterActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the update library's check, then registers a listener that turns the returned status
	 * into UI. Status 0 passes the response to the library's own update dialog, and statuses 1, 2
	 * and 3 each show a short toast. Any other status is ignored.
	 */
	private void updateSoftware(){
		UmengUpdateAgent.update(this);
		
        // Auto popup is switched off again so that only the listener decides what the user sees.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
               @Override
               public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                      switch (updateStatus) {
                      case 0:         //有更新回调此方法
                            UmengUpdateAgent.showUpdateDialog(Tab4Activity.this, updateInfo);
                            break;
                      case 1:         //没更新回调此方法
                            Toast.makeText(Tab4Activity.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                            break;
                      case 2:
                            Toast.makeText(Tab4Activity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                            break;                     
                      case 3:
                            Toast.makeText(Tab4Activity.this, "超时", Toast.LENGTH_SHORT).show();
                            break;
                      }
               }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN event of the back key is intercepted. Returning true consumes it,
		// so the default back handling does not also run after exitSystem.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
