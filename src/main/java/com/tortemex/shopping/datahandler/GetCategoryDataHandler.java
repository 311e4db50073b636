/*
 * Fetches the category list from the configured server, either for one channel or without a
 * channel, and reports it through an IDataHandler. getInstance returns the shared instance, and
 * publishTask starts an asynchronous GET and returns at once. The reply body is parsed with Gson
 * into a List of Category and passed to loadSuccess, while HTTP or parse errors go to loadFail.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.ui.domain.Category;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取分类内容
 * 
 */
public class GetCategoryDataHandler {

	private static GetCategoryDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private String URL = "http://203.0.113.1:88/api/v1.2.62/GetCategory";

	private boolean init() {
		return true;
	}

	// 单例
	public static GetCategoryDataHandler getInstance() {
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new GetCategoryDataHandler();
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

		RequestParams params = new RequestParams();
		
		String url = api;
		// A null or empty channelId leaves the base endpoint as it is. Otherwise the id is
		// appended as one path segment, so "7" gives api + "/7".
		if(!TextUtils.isEmpty(channelId)){
			url = url+"/"+channelId;
		}
		
		client.get(url,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// An empty reply is still treated as success and hands null to loadSuccess.
					if(TextUtils.isEmpty(content)){
						dataHandler.loadSuccess(null);
					}else{
						Gson gson = new Gson(); 	//创建gson对象  
						// A TypeToken keeps the List<Category> element type, which Gson needs in
						// order to build Category objects.
						Type type = new TypeToken<List<Category>>(){}.getType(); 
						try{
							List<Category> categoryList =  gson.fromJson(content, type);
							dataHandler.loadSuccess(categoryList);
						}catch(Exception e){
							// Malformed JSON reaches the caller as loadFail with the exception
							// text.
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
