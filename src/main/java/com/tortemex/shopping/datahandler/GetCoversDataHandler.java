/*
 * Fetches a channel's cover content over HTTP and hands the raw response text to an IDataHandler.
 * One lazily created instance owns a single AsyncHttpClient reused by every request; publishTask
 * builds the URL from the default endpoint with its host swapped for the stored "base" preference,
 * and the anonymous response handler reports success or failure asynchronously.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 获取版面内容
 * 
 */
public class GetCoversDataHandler {

	/**
	 * Lazily created under the static lock; one shared instance.
	 */
	private static GetCoversDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private static String URL = "http://203.0.113.1:88/api/v1.2.62/GetCovers/";

	private boolean init() {
		return true;
	}

	// 单例
	public static GetCoversDataHandler getInstance() {
		// Both the null check and the creation happen inside the lock, so callers on different
		// threads still share one instance.
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new GetCoversDataHandler();
				mSingleton.init();
			}
		}
		return mSingleton;
	}

	/**
	 * 请求网络
	 * @param channelId		频道id
	 * @param dataHandler
	 */
	public void publishTask(String channelId,final IDataHandler dataHandler) {
	
		// The default host is replaced by the "base" preference on every call; the field keeps
		// the default, so a changed preference takes effect.
		String api = URL.replace("http://203.0.113.1:88/", SharedPreferenceUtil
				.getInstance(ShoppingApplication.getInstance().getContext())
				.getStringValue("base", "http://203.0.113.1:88/"));

		// Sent empty, because the channel id travels in the path. The stored base must end with
		// "/", since it replaces a prefix that ends in one and the path follows with no separator.
		RequestParams params = new RequestParams();
		
		// URL already ends with "/", so the id is appended directly; a null id becomes the text
		// "null".
		String url = api+channelId;
		
		client.get(url,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// A null or empty body still counts as success, delivered as null, so
					// loadSuccess must accept null.
					if(TextUtils.isEmpty(content)){
						dataHandler.loadSuccess(null);
					}else{
						// The body is passed on unparsed as a String.
						dataHandler.loadSuccess(content);
						
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// Only the response text is forwarded; the Throwable stops here.
					dataHandler.loadFail(content);
				}
		});
	}
}
