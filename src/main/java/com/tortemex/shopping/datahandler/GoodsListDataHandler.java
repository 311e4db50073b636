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
 * 加载商品列表
 * 
 */
public class GoodsListDataHandler {

	/**
	 * Lazily created under the static lock; one shared instance.
	 */
	private static GoodsListDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private static String URL = "http://203.0.113.1:88/api/v1.2.62/GetGoodsByType";

	private boolean init() {
		return true;
	}

	// 单例
	public static GoodsListDataHandler getInstance() {
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new GoodsListDataHandler();
				mSingleton.init();
			}
		}
		return mSingleton;
	}

	/**
	 * 请求网络
	 * @param goodsTypeId	商品类型
	 * @param page			页数
	 * @param pagesize		每页显示个数
	 * @param dataHandler
	 */
	public void publishTask(int goodsTypeId,int page,int pagesize,final IDataHandler dataHandler) {
		// The int id is sent as decimal text; for example, 5 becomes "5".
		publishTask(""+goodsTypeId,page,pagesize,dataHandler);
	}
	
	
	/**
	 * 请求网络
	 * @param goodsTypeId	商品类型
	 * @param page			页数
	 * @param pagesize		每页显示个数
	 * @param dataHandler
	 */
	public void publishTask(String goodsTypeId,int page,int pagesize,final IDataHandler dataHandler) {
	
		// The default host is replaced by the "base" preference on every call; the field keeps
		// the default, so a changed preference takes effect.
		String api = URL.replace("http://203.0.113.1:88/", SharedPreferenceUtil
				.getInstance(ShoppingApplication.getInstance().getContext())
				.getStringValue("base", "http://203.0.113.1:88/"));

		RequestParams params = new RequestParams();
		
		params.put("goodstypeid",""+goodsTypeId);
		params.put("page",""+page);
		params.put("pagesize",""+pagesize);
		
		// Sent as POST form fields, not path segments.
		client.post(api,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					if(TextUtils.isEmpty(content)){
						dataHandler.loadSuccess(null);
					}else{
						Gson gson = new Gson(); 	//创建gson对象  
						
						// A JSON "null" body, a null goods list or malformed JSON all end in
						// loadSuccess(null), never loadFail.
						try{
							GoodsResult goodsResult = gson.fromJson(content, GoodsResult.class);
							dataHandler.loadSuccess(goodsResult.getGoods());
						}catch(Exception e){
							dataHandler.loadSuccess(null);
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
