/*
 * Common base for the app's activities. Each instance registers with ShoppingApplication. When the
 * category or banner tables are empty, default rows are seeded through the content provider.
 * Screen size and scale are saved to Settings when missing, and resume, pause and stop are
 * forwarded to Umeng analytics and JPush. The Umeng social controller created in onCreate is used
 * by share, and onActivityResult hands SSO results back to its handlers. exitSystem implements a
 * double-press exit.
 */
package com.tortemex.shopping.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.util.Settings;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public abstract class BaseActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes shared by subclasses' handlers. The list screens also handle
	 * BaseListFragment.LOAD_NEXT_PAGE (3), so keep new codes distinct.
	 */
	protected final static int LOAD_SUCCESS = 1;
	protected final static int LOAD_FAIL = 2;
	/**
	 * Screen size in pixels of the default display, read in every onCreate.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;
	
	protected UMSocialService mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application object, whose exit() is called from exitSystem.
		ShoppingApplication.getInstance().addActivity(this);
		
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		
		// Seed default categories and banners on first launch
		Cursor cursor = managedQuery(Shopping.Category_Table.CONTENT_URI, null, null, null, null);
		// A null cursor and zero rows both trigger seeding, so every activity creation checks
		// again until the rows exist.
		if(cursor == null || cursor.getCount() <= 0){
			initCategoryData();
		}
		
		cursor = managedQuery(Shopping.AD_TABLE.CONTENT_URI, null, null, null, null);
		if(cursor == null || cursor.getCount() <= 0){
			initBanner();
		}
		
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		
		Settings.getInstance(this);
		// Settings values are recomputed only when any stored value is zero or negative. Scale is
		// width over 320: a 720-pixel width gives 2.25. A width of 0 keeps scale 1 and stores 320,
		// while the height is stored as read.
		if(Settings.getScreenWidth() <= 0 || Settings.getScreenHeight() <= 0 || Settings.getScreenScale() <= 0){
			float scale = 1;
			if(mScreenWidth > 0){
				scale = mScreenWidth/320f;
			}else {
				mScreenWidth = 320;
			}
			Settings.setScreenWidth(mScreenWidth);
			Settings.setScreenHeight(mScreenHeight);
			Settings.setScreenScale(scale);
		}
		
	}

	protected void onResume() {
		super.onResume();
		// Umeng session tracking relies on this call being paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		JPushInterface.activityStopped(this);
	}

	/**
	 * Time of the last press that showed the toast. Starting at 0 means the first press always
	 * shows the toast.
	 */
	private long exitTime = 0;
	// A second call within 2.5 seconds exits the app
	protected void exitSystem(){
		if(System.currentTimeMillis() - exitTime > 2500){
			Toast.makeText(getApplicationContext(), "再按一次退出去逛街", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// On the second press MyService is started, then the application is asked to exit,
			// then this activity finishes.
			Intent intent = new Intent(BaseActivity.this, MyService.class);
			BaseActivity.this.startService(intent);
			ShoppingApplication.getInstance().exit();
			finish();
		}
	}
	
	/**
	 * Seeds five categories, all marked as added with type 0; only the first has editable 0.
	 * initData is reused, and every put overwrites the same keys, so each insert carries only that
	 * row's values.
	 */
	protected void initCategoryData(){
		ContentValues initData = new ContentValues();
		
		initData.put("categoryName", "今日半价");
		initData.put("editable", 0);
		initData.put("alreadyAdd", 1);
		initData.put("type", 0);
		initData.put("categoryId", 2);
		getContentResolver().insert(Shopping.Category_Table.CONTENT_URI, initData);
		
		initData.put("categoryName", "货到付款");
		initData.put("editable", 1);
		initData.put("alreadyAdd", 1);
		initData.put("type", 0);
		initData.put("categoryId", 15);
		getContentResolver().insert(Shopping.Category_Table.CONTENT_URI, initData);
		
		initData.put("categoryName", "10元包邮");
		initData.put("editable", 1);
		initData.put("alreadyAdd", 1);
		initData.put("type", 0);
		initData.put("categoryId", 1);
		getContentResolver().insert(Shopping.Category_Table.CONTENT_URI, initData);
		
		initData.put("categoryName", "热卖促销");
		initData.put("editable", 1);
		initData.put("alreadyAdd", 1);
		initData.put("type", 0);
		initData.put("categoryId", 5);
		getContentResolver().insert(Shopping.Category_Table.CONTENT_URI, initData);
		
		// The last row uses a new ContentValues holding the same five keys, so it is inserted the
		// same way as the reused one.
		ContentValues cv = new ContentValues();
		cv.put("categoryName", "买二送一");
		cv.put("editable", 1);
		cv.put("alreadyAdd", 1);
		cv.put("type", 0);
		cv.put("categoryId", 9);
		getContentResolver().insert(Shopping.Category_Table.CONTENT_URI, cv);
	}
	
	/**
	 * Seeds three banner rows with every value stored as a string. The first two have type "1" and
	 * an empty goodsUrl; the third has type "0" and a goods link.
	 */
	protected void initBanner(){
		ContentValues cv = new ContentValues();
		cv.put("imgUrl", "http://203.0.113.10:88//public//download//banner//b9606aaa81495b258c7be9d625689f2a.jpg");
		cv.put("goodsUrl", "");
		cv.put("title", "");
		cv.put("type", "1");
		cv.put("categoryId", "30");
		getContentResolver().insert(Shopping.AD_TABLE.CONTENT_URI, cv);
		
		cv = new ContentValues();
		cv.put("imgUrl", "http://203.0.113.10:88//public//download//banner//abca54154c1ee51c88f79355b304beb3.jpg");
		cv.put("goodsUrl", "");
		cv.put("title", "");
		cv.put("type", "1");
		cv.put("categoryId", "29");
		getContentResolver().insert(Shopping.AD_TABLE.CONTENT_URI, cv);
		
		cv = new ContentValues();
		cv.put("imgUrl", "http://203.0.113.10:88//public//download//banner//7a6966af92a9167d506de13d0560cbf1.jpg");
		cv.put("goodsUrl", "http://m.jd.com/product/607740.html");
		cv.put("title", "");
		cv.put("type", "0");
		cv.put("categoryId", "28");
		getContentResolver().insert(Shopping.AD_TABLE.CONTENT_URI, cv);
	}
	
	/**
	 * Registers QZone, Sina and Tencent Weibo SSO handlers, adds WeChat and Moments with apk_url
	 * as the link, and removes email. It then sets the text and image and opens the share panel.
	 * Each call configures the same controller again.
	 */
	protected void share(String apk_url, String pic_url, String content){
		String appId = "YOUR_WECHAT_APP_ID";
        
        QZoneSsoHandler qqSsoHandler = new QZoneSsoHandler(this);
        mController.getConfig().setSsoHandler(qqSsoHandler);

        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        
        TencentWBSsoHandler tencentWBSsoHandler = new TencentWBSsoHandler();
        mController.getConfig().setSsoHandler(tencentWBSsoHandler);
		
        mController.getConfig().supportWXPlatform(this, appId, apk_url);
        mController.getConfig().supportWXCirclePlatform(this, appId, apk_url);
        
        mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL);
        
        mController.setShareContent(content);
        
        UMImage image = new UMImage(this, pic_url); 
        mController.setShareMedia(image);

        mController.openShare(this, false);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of SSO logins started during sharing arrive here. The handler registered for the
		// request code completes the authorization; other request codes are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
