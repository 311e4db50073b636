/*
 * Shows an authorization page in a WebView and captures the token that the page redirects back
 * with. Once an http or https link carrying access_token appears, MyWebViewClient saves its
 * refresh_token parameter to shared preferences, sets RESULT_OK and finishes the activity. Page
 * start and finish events share the isPageLoading and isProgressShowing flags with a Timer. The
 * loading view is therefore shown once and hidden only if no new load has begun by the time the
 * timer fires, with all loading-view changes going through mHandler.
 */
package com.tortemex.shopping.ui;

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
import com.tortemex.shopping.util.ITimer;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.Timer;
import com.tortemex.shopping.util.Utils;
import com.tortemex.shopping.widget.LoadStateView;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OauthWebviewActivity extends BaseActivity {
	protected static final int DISMISS_LOADING = 0;
	protected static final int SHOW_LOADING = 1;
	private Button mBackBtn,mFavBtn,mShareBtn;
	private WebView mWebView;
	private LoadStateView loadstate = null;
	private boolean isProgressShowing;
	private boolean isPageLoading;
	private TextView mTitleTextView;
	private Timer mTimer;
	private String currentUrl;
	/**
	 * Created with the activity on the main thread, so its messages run there; doTimeout sends
	 * through it rather than touching views directly. Dismissing also lifts the network image
	 * block set in onCreate.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS_LOADING:
				loadstate.stopLoad();
				mWebView.getSettings().setBlockNetworkImage(false);
				break;
			case SHOW_LOADING:
				loadstate.startLoad();
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		mWebView = (WebView) findViewById(R.id.myWebview);
		mBackBtn = (Button) findViewById(R.id.backBtn);
		mShareBtn = (Button) findViewById(R.id.shareBtn);
		mFavBtn = (Button) findViewById(R.id.favBtn);
		mFavBtn.setVisibility(View.GONE);
		mBackBtn.setOnClickListener(this);
		mShareBtn.setVisibility(View.GONE);
		loadstate = (LoadStateView) findViewById(R.id.downloadStatusBox);
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		// Network images stay blocked until the first DISMISS_LOADING, so page text appears first.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
		// The starting URL comes from the "path" extra and is loaded as given.
		currentUrl = getIntent().getStringExtra("path");
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			mTitleTextView.setText(title);
		}
		isProgressShowing = false;
		isPageLoading = false;
		mTimer = null;

		mWebView.loadUrl(currentUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}

	}
	private class MyWebViewClient extends WebViewClient implements ITimer{// 点击其他网站，让它使用webview打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri query_string = Uri.parse(url);
			String query_scheme = query_string.getScheme();
			
			// Only http and https links are handled here; any other scheme returns false, leaving
			// the WebView to load it itself.
			if(query_scheme.equalsIgnoreCase("https")||query_scheme.equalsIgnoreCase("http")){
				// Matches access_token anywhere in the URL. Only refresh_token is stored, and
				// other parameters are ignored. The activity finishes even when refresh_token is
				// absent, in which case no result is set.
				if(url.contains("access_token")){//授权不成功的其他情况未作处理
					
					Map<String, String> maps = Utils.getUrlParams(url);
					Set<Map.Entry<String, String>> set = maps.entrySet();
					Iterator<Map.Entry<String, String>> it = set.iterator();
					while(it.hasNext()){
						Map.Entry<String, String>entry = it.next();
						if(entry.getKey().equals("refresh_token")){
							SharedPreferenceUtil.getInstance(OauthWebviewActivity.this)
							.saveStringValue("refresh_token", entry.getValue());
							OauthWebviewActivity.this.setResult(RESULT_OK);
						}
					}
					finish();

					return false;
				}
				view.loadUrl(url);
				return false;
			}
			else{
				return false;
			}

		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// isProgressShowing keeps a burst of redirects from posting SHOW_LOADING more than
			// once.
			isPageLoading = true;
			if(!isProgressShowing){
				Message msg = Message.obtain();
				msg.what = SHOW_LOADING;
				mHandler.sendMessage(msg);
				isProgressShowing = true;
			}
			
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			isPageLoading = false;
			// One Timer is reused while it exists; doTimeout clears it, so a later page finish
			// creates a fresh one.
			if(mTimer == null){
				mTimer = new Timer(400L,this,this);
			}
			if(!mTimer.isStarted()){
				mTimer.start();
			}
			
		}
		@Override
		public void doTimeout(Timer timer) {
			// If another page started before the timer fired, isPageLoading is true and the
			// loading view stays up until a later finish starts a new timer.
			if(isProgressShowing && !isPageLoading){
				Message msg = Message.obtain();
				msg.what = DISMISS_LOADING;
				mHandler.sendMessage(msg);
				isProgressShowing = false;
			}
			
			mTimer.stop();
			mTimer = null;
		}

		
	}
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			// An empty alert message returns false, so the WebView's default handling applies; any
			// other message is cancelled and returns true, so no alert dialog is shown.
			if (message.length() == 0) {
				return false;
			} else {
				result.cancel();
				return true;
			}

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history unless the previous entry's URL contains the
		// click-redirect host checked here; in that case it falls to super and the activity's
		// default back handling applies. For instance, with history [list, redirect, item] at
		// index 2, back leaves the page instead of returning to the redirect.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
			if(mWebBackForwardList.getCurrentIndex()>0
					&&!mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()-1).getUrl().contains("s.click.taobao.com")){
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
		
		}
		return super.onKeyDown(keyCode, event);
	}
}
