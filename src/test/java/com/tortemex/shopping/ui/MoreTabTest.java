/*
 * Tests the more tab, Tab4Activity. Its rows open fixed pages in WebviewActivity, and feedback
 * opens a dialog. The update button answers with a toast or a dialog. Clearing the cache deletes
 * image files and rebuilds the ImageLoader configuration. The message button depends on stored
 * messages, and the account row runs an OAuth sign-in that saves the refresh token. moreTab is
 * shared with MessageCenterTest.
 */
package com.tortemex.shopping.ui;

import static com.tortemex.shopping.receiver.MyReceiverTest.opens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MoreTabTest extends AppTestBase {

	static Tab4Activity moreTab(MainActivity main) {
		return (Tab4Activity) openTab(main, 3);
	}

	private String update(Tab4Activity tab) {
		// Toasts are reset first, so a null result means this click showed no toast.
		ShadowToast.reset();
		tab.findViewById(R.id.versionUpdateBtn).performClick();
		idleFor(50);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void moreTabOpensPagesAndRunsItsTools() throws Exception {
		Tab4Activity tab = moreTab(launch());
		int[] rows = { R.id.purchase_history, R.id.shopping_cart, R.id.logistics };
		String[] titles = { "购买记录", "购物车", "查物流" };
		String[] paths = { "http://h5.m.taobao.com/my/index.htm#!orderList-4/-Z1", "http://d.m.taobao.com/my_bag.htm",
				"http://h5.m.taobao.com/my/index.htm#!orderList-5/-Z1" };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			Intent page = shadowOf(tab).getNextStartedActivity();
			opens(WebviewActivity.class, page);
			assertEquals(titles[i], page.getStringExtra("title"));
			assertEquals(paths[i], page.getStringExtra("path"));
		}
		tab.findViewById(R.id.feedBackBtn).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// versionCode 63 shows the "发现新版本" dialog and no toast, 62 gives the "already newest"
		// toast, and no property gives "超时". Update-only-on-wifi turns the answer into the wifi
		// toast. The finally block restores both settings for later tests.
		try {
			System.setProperty("update.versionCode", "63");
			assertNull(update(tab));
			assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			System.setProperty("update.versionCode", "62");
			assertEquals("已经是最新版本！", update(tab));
			System.clearProperty("update.versionCode");
			assertEquals("超时", update(tab));
			UmengUpdateAgent.setUpdateOnlyWifi(true);
			assertEquals("没有wifi连接， 只在wifi下更新", update(tab));
		} finally {
			System.clearProperty("update.versionCode");
			UmengUpdateAgent.setUpdateOnlyWifi(false);
		}

		// A file placed in the image loader's cache directory must be gone after clearing.
		File image = new File(StorageUtils.getCacheDirectory(tab), "img");
		assertTrue(image.createNewFile());
		// The loader's configuration field is read by reflection before and after. A new object
		// with logging on shows the loader was set up again, not only emptied.
		Object before = ReflectionHelpers.getField(ImageLoader.getInstance(), "configuration");
		tab.findViewById(R.id.clearCacheBtn).performClick();
		assertFalse(image.exists());
		Object after = ReflectionHelpers.getField(ImageLoader.getInstance(), "configuration");
		assertNotSame(before, after);
		assertTrue((Boolean) ReflectionHelpers.getField(after, "loggingEnabled"));
		assertEquals("缓存已删除!", ShadowToast.getTextOfLatestToast());

		tab.findViewById(R.id.broadcastBtn).performClick();
		opens(MessageCenterActivity.class, shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void messageButtonIsGreyAndInertWithoutMessages() {
		MainActivity main = launch();
		// With every message row deleted before the tab opens, the button turns grey (0xffcbcbcb)
		// and a click starts nothing.
		app.getContentResolver().delete(Shopping.MESSAGE_TABLE.CONTENT_URI, null, null);
		Tab4Activity tab = moreTab(main);
		TextView button = (TextView) tab.findViewById(R.id.broadcastBtn);
		assertEquals(0xffcbcbcb, button.getCurrentTextColor());
		button.performClick();
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	/** 淘宝账号 opens the OAuth page for the stored key; its token redirect stores the refresh_token. */
	@Test
	public void taobaoAccountSignsIn() {
		Tab4Activity tab = moreTab(launch());
		tab.findViewById(R.id.taobaoInfoLayout).performClick();
		Intent page = shadowOf(tab).getNextStartedActivity();
		opens(OauthWebviewActivity.class, page);
		// client_id is the stored TAOBAO_APPKEY setting, and response_type=token asks for the
		// token in the redirect.
		assertEquals("https://oauth.taobao.com/authorize?response_type=token&client_id="
				+ settings().getStringValue("TAOBAO_APPKEY", "") + "&view=wap", page.getStringExtra("path"));
		OauthWebviewActivity oauth = Robolectric.buildActivity(OauthWebviewActivity.class, page).setup().get();
		assertEquals("淘宝账号", ((TextView) oauth.findViewById(R.id.titleTextView)).getText().toString());
		WebView w = (WebView) oauth.findViewById(R.id.myWebview);
		// The redirect's fragment carries access_token and refresh_token. Only refresh_token "r1"
		// is checked as stored, and the screen then sets RESULT_OK.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://oauth.taobao.com/cb#access_token=a&refresh_token=r1");
		assertEquals("r1", settings().getStringValue("refresh_token", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
	}
}
