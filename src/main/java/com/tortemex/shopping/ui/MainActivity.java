/*
 * Hosts the app's four main screens as tabs inside a TabHost, each tab running its own child
 * activity through the ActivityGroup's local activity manager. onCreate builds the tabs first,
 * then decides whether to run the update check by comparing a remote config value with the
 * installed version code. The four indicator ImageViews are captured once in initViews and shared
 * with the tab-change listener. That listener gives the chosen tab its fixed selected image and
 * puts the selector drawables back on the others.
 */
package com.tortemex.shopping.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.tortemex.shopping.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends ActivityGroup {
	private TabHost mTabhost;
	protected String mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the launching intent; it is null when the extra is absent.
		mCategoryId = getIntent().getStringExtra("categoryid");

		initViews();

		// 在线参数,自动更新
		MobclickAgent.updateOnlineConfig(this);
		// compare treats autoUpdate as an integer version threshold, and an empty value still
		// leads to an update check.
		String autoUpdate = MobclickAgent.getConfigParams(this, "autoUpdate");
		String versionCode = ShoppingApplication.getVersionCode();
		if (compare(autoUpdate, versionCode)) {
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}
	}

	/**
	 * Returns true when the update check should run: when either string is empty, when either
	 * fails to parse as an int, or when the installed version is not above the threshold. For
	 * example, autoUpdate "12" with versionCode "10" gives 10 > 12 false, so it returns true;
	 * versionCode "15" returns false and skips the update.
	 */
	private boolean compare(String autoUpdate, String versionCode) {
		if (TextUtils.isEmpty(autoUpdate) || TextUtils.isEmpty(versionCode)) {
			return true;
		}
		int autoUpdateNum;
		try {
			autoUpdateNum = Integer.parseInt(autoUpdate);
			int versionCodeNum = Integer.parseInt(versionCode);
			if (versionCodeNum > autoUpdateNum) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return true;
		}
	}

	private void initViews() {
		this.setContentView(R.layout.activity_main);

		mTabhost = (TabHost) findViewById(R.id.main_tabhost);

		// setup with the local activity manager must come before addTab, because each tab's
		// content is an Intent that starts a child activity.
		mTabhost.setup(getLocalActivityManager());
		// Relies on activity_main having a LinearLayout as the TabHost's first child with the
		// TabWidget as its second child; changing that layout breaks these casts.
		TabWidget tw = (TabWidget) ((LinearLayout) mTabhost.getChildAt(0))
				.getChildAt(1);

		// Inflated against the TabWidget without attaching, so the indicator gets layout params
		// suited to it; tab_indicator must have an ImageView as its first child.
		LinearLayout lloutTab1 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, tw, false);
		
        final ImageView ivTab1 = (ImageView) lloutTab1.getChildAt(0);
        ivTab1.setBackgroundResource(R.drawable.tabbar1_selector);
		// The tag "index" is what onTabChanged matches to give this tab its selected image.
		mTabhost.addTab(mTabhost
				.newTabSpec("index")
				.setIndicator(lloutTab1)
				.setContent(
						new Intent().setClass(this,
								Tab1Activity.class)));

		LinearLayout lloutTab2 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, tw, false);
		
        final ImageView ivTab2 = (ImageView) lloutTab2.getChildAt(0);
        ivTab2.setBackgroundResource(R.drawable.tabbar2_selector);
		mTabhost.addTab(mTabhost
				.newTabSpec("ss")
				.setIndicator(lloutTab2)
				.setContent(
						new Intent().setClass(this,
								Tab2Activity.class)));
        

		LinearLayout lloutTab3 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, tw, false);
        final ImageView ivTab3 = (ImageView) lloutTab3.getChildAt(0);
        ivTab3.setBackgroundResource(R.drawable.tabbar3_selector);
		mTabhost.addTab(mTabhost
				.newTabSpec("sc")
				.setIndicator(lloutTab3)
				.setContent(
						new Intent().setClass(this,
								Tab3Activity.class)));

		LinearLayout lloutTab4 = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, tw, false);
		final ImageView ivTab4 = (ImageView) lloutTab4.getChildAt(0);
		ivTab4.setBackgroundResource(R.drawable.tabbar4_selector);
		mTabhost.addTab(mTabhost
				.newTabSpec("zh")
				.setIndicator(lloutTab4)
				.setContent(
						new Intent().setClass(this,
								Tab4Activity.class)));

		// Tab 0 is selected before the listener is registered, so its selected image is set by
		// hand on the next line.
		mTabhost.setCurrentTab(0);
		ivTab1.setBackgroundResource(R.drawable.tabbar1s);
		mTabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each branch gives the chosen tab its fixed selected image and puts the other
				// three back on their selector drawables; a tag not listed here changes nothing.
				if (tabId.equals("index")) {
					ivTab1.setBackgroundResource(R.drawable.tabbar1s);
					ivTab2.setBackgroundResource(R.drawable.tabbar2_selector);
					ivTab3.setBackgroundResource(R.drawable.tabbar3_selector);
					ivTab4.setBackgroundResource(R.drawable.tabbar4_selector);
				} else if (tabId.equals("ss")) {
					ivTab2.setBackgroundResource(R.drawable.tabbar2s);
					ivTab1.setBackgroundResource(R.drawable.tabbar1_selector);
					ivTab3.setBackgroundResource(R.drawable.tabbar3_selector);
					ivTab4.setBackgroundResource(R.drawable.tabbar4_selector);
				} else if (tabId.equals("sc")) {
					ivTab3.setBackgroundResource(R.drawable.tabbar3s);
					ivTab2.setBackgroundResource(R.drawable.tabbar2_selector);
					ivTab1.setBackgroundResource(R.drawable.tabbar1_selector);
					ivTab4.setBackgroundResource(R.drawable.tabbar4_selector);
				} else if (tabId.equals("zh")) {
					ivTab4.setBackgroundResource(R.drawable.tabbar4s);
					ivTab2.setBackgroundResource(R.drawable.tabbar2_selector);
					ivTab3.setBackgroundResource(R.drawable.tabbar3_selector);
					ivTab1.setBackgroundResource(R.drawable.tabbar1_selector);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity consumes no keys and the
		// superclass's default key handling is skipped.
		return false;
	}

}
