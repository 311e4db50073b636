/*
 * Fetches the banner list for one channel and image size from the configured server and reports
 * the result through an IDataHandler. A caller gets the shared instance from getInstance and calls
 * publishTask, which builds the request path, starts an asynchronous GET and returns at once. The
 * reply arrives later in onSuccess or onFailure. The JSON is parsed with Gson into a List of
 * Banner and passed to loadSuccess, while an HTTP error or a parse error goes to loadFail.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.ui.domain.Banner;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取横幅内容
 * 
 */
public class GetBannerDataHandler {

	/**
	 * Created lazily under lock, so every caller shares one instance and one HTTP client.
	 */
	private static GetBannerDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private String URL = "http://203.0.113.1:88/api/v1.2.62/GetBanner";

	private boolean init() {
		return true;
	}

	// 单例
	public static GetBannerDataHandler getInstance() {
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new GetBannerDataHandler();
				mSingleton.init();
			}
		}
		return mSingleton;
	}

	/**
	 * 请求网络
	 * @param width			宽
	 * @param height		高
	 * @param channelId		频道id
	 * @param dataHandler
	 */
	public void publishTask(int width, int height, String channelId, final IDataHandler dataHandler) {
	
		// The default host is replaced by the "base" preference on every call; the field keeps
		// the default, so a changed preference takes effect.
		String api = URL.replace("http://203.0.113.1:88/", SharedPreferenceUtil
				.getInstance(ShoppingApplication.getInstance().getContext())
				.getStringValue("base", "http://203.0.113.1:88/"));

		RequestParams params = new RequestParams();
		// Channel and size become path segments: channelId "5", width 720 and height 300 give api
		// + "/5/720x300".
		String url = api+"/"+channelId+"/"+width+"x"+height;
		
		Utils.getUrlWithParams(URL, params);
		
		client.get(url,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// An empty body counts as success with a null result, so the caller's
					// loadSuccess must accept null.
					if(TextUtils.isEmpty(content)){
						
						dataHandler.loadSuccess(null);
					}else{
						Gson gson = new Gson(); 	//创建gson对象  
						// The anonymous TypeToken subclass keeps the generic element type, which
						// Gson needs to build Banner objects rather than plain maps.
						Type type = new TypeToken<List<Banner>>(){}.getType(); 
						try{
							List<Banner> list =  gson.fromJson(content, type);
							dataHandler.loadSuccess(list);	
						}catch(Exception e){
							// Malformed JSON is reported as a failure that carries the exception
							// text instead of a result.
							dataHandler.loadFail(e.toString());
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					dataHandler.loadFail(content);
				}
		});
	}
}
