/*
 * Fetches a single TaobaoInfo record from the configured server and reports it through an
 * IDataHandler. getInstance returns the shared instance, and publishTask starts an asynchronous
 * GET with no parameters. On success the JSON body is mapped onto one TaobaoInfo with Gson and
 * passed to loadSuccess, while HTTP or parse errors go to loadFail.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.ui.domain.TaobaoInfo;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 获取淘宝信息
 * 
 */
public class GetTaobaoDataHandler {

	private static GetTaobaoDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private static String URL = "http://203.0.113.1:88/api/v1.2.62/GetTaobaoInfo";

	private boolean init() {
		return true;
	}

	// 单例
	public static GetTaobaoDataHandler getInstance() {
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new GetTaobaoDataHandler();
				mSingleton.init();
			}
		}
		return mSingleton;
	}

	/**
	 * 请求网络
	 * @param dataHandler
	 */
	public void publishTask(final IDataHandler dataHandler) {
	
		// The default host is replaced by the "base" preference on every call; the field keeps
		// the default, so a changed preference takes effect.
		String api = URL.replace("http://203.0.113.1:88/", SharedPreferenceUtil
				.getInstance(ShoppingApplication.getInstance().getContext())
				.getStringValue("base", "http://203.0.113.1:88/"));

		RequestParams params = new RequestParams();
		
		client.get(api,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// An empty body is reported as success with a null object, so callers must
					// handle null.
					if(TextUtils.isEmpty(content)){
						dataHandler.loadSuccess(null);
					}else{
						Gson gson = new Gson(); 	//创建gson对象  
						
						try{
							// TaobaoInfo is not generic, so the class literal is enough and no
							// TypeToken is needed.
							TaobaoInfo taobaoInfo =  gson.fromJson(content, TaobaoInfo.class);
							dataHandler.loadSuccess(taobaoInfo);
						}catch(Exception e){
							// Malformed JSON is reported through loadFail with the exception text.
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
