/*
 * Searches goods by keyword with paging on the configured server and reports the goods through an
 * IDataHandler. getInstance returns the shared instance, and publishTask sends keywords, page and
 * pagesize as a POST form and returns at once. The JSON reply is parsed with Gson into a
 * GoodsResult, and only its goods part is passed to loadSuccess. HTTP or parse errors go to
 * loadFail.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.ui.domain.GoodsResult;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 搜索商品列表
 * 
 */
public class SearchDataHandler {

	private static SearchDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private static String URL = "http://203.0.113.1:88/api/v1.2.62/search";

	private boolean init() {
		return true;
	}

	// 单例
	public static SearchDataHandler getInstance() {
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new SearchDataHandler();
				mSingleton.init();
			}
		}
		return mSingleton;
	}

	/**
	 * 请求网络
	 * @param keywords		关键字
	 * @param page			页数
	 * @param pagesize		每页显示个数
	 * @param dataHandler
	 */
	public void publishTask(String keywords,int page,int pagesize,final IDataHandler dataHandler) {
	
		// The default host is replaced by the "base" preference on every call; the field keeps
		// the default, so a changed preference takes effect.
		String api = URL.replace("http://203.0.113.1:88/", SharedPreferenceUtil
				.getInstance(ShoppingApplication.getInstance().getContext())
				.getStringValue("base", "http://203.0.113.1:88/"));

		RequestParams params = new RequestParams();
		
		// The keywords travel as a POST form field rather than in the URL path.
		params.put("keywords",keywords);
		// page and pagesize are sent as decimal strings, so page 2 with pagesize 20 gives "2" and
		// "20".
		params.put("page",""+page);
		params.put("pagesize",""+pagesize);
		
		client.post(api,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					if(TextUtils.isEmpty(content)){
						// An empty reply gives loadSuccess(null) rather than an empty list.
						dataHandler.loadSuccess(null);
					}else{
						Gson gson = new Gson(); 	//创建gson对象  
						
						try{
							GoodsResult goodsResult = gson.fromJson(content, GoodsResult.class);
							// The GoodsResult wrapper is dropped, and callers receive only what
							// getGoods returns.
							dataHandler.loadSuccess(goodsResult.getGoods());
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
