/*
 * Calls the Taobao open platform method taobao.user.buyer.get for a user session and turns the
 * nested JSON reply into a User holding the avatar, nick and credit level. publishTask fills in
 * the fixed protocol parameters and the caller's app_key and session, then computes a signature
 * from them with the secret. It adds that signature and sends everything as a GET query. The reply
 * is picked apart with org.json, and any missing key ends in loadFail.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.ui.domain.User;
import com.tortemex.shopping.util.RequestPostData;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.TaobaoRequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 获取淘宝用户信息
 * 
 */
public class GetTaobaoUserDataHandler {

	private static GetTaobaoUserDataHandler mSingleton = null;
	private static Object lock = new Object();
	
	private AsyncHttpClient client = new AsyncHttpClient();
	private static String URL = "https://gw.api.taobao.com/router/rest";

	private boolean init() {
		return true;
	}

	// 单例
	public static GetTaobaoUserDataHandler getInstance() {
		synchronized (lock) {
			if (mSingleton == null) {
				mSingleton = new GetTaobaoUserDataHandler();
				mSingleton.init();
			}
		}
		return mSingleton;
	}

	/**
	 * 请求网络
	 * @param dataHandler
	 */
	public void publishTask(String session,String app_key,String secret,final IDataHandler dataHandler) {
	
		URL = URL.replace("http://203.0.113.1:88/", SharedPreferenceUtil
				.getInstance(ShoppingApplication.getInstance().getContext())
				.getStringValue("base", "http://203.0.113.1:88/"));

		TaobaoRequestParams params = new TaobaoRequestParams();
		
		params.put("method", "taobao.user.buyer.get");
		
		// The timestamp is formatted in the device's default time zone at the moment of the call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		params.put("timestamp",sdf.format(new Date()));
		
		params.put("format", "json");
		params.put("app_key", app_key);
		params.put("v", "2.0");
		params.put("sign_method", "md5");
		params.put("fields","user_id,nick,sex,buyer_credit,avatar,has_shop,vip_info");
		params.put("session", session);
		
		// The signature covers only the parameters put before this line, using the secret. "sign"
		// itself is added afterwards, so it is not part of the signed set, and a parameter added
		// after this line would not be signed.
		String sign = RequestPostData.MakePostData(secret,params.getParamsList());
		
		params.put("sign", sign);
		
		
		
		client.get(URL,params,
					new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					if(TextUtils.isEmpty(content)){
						dataHandler.loadSuccess(null);
					}else{
						try {
							// The reply nests three levels, user_buyer_get_response, then user,
							// then the fields. Each level is read out as a String and parsed
							// again.
							JSONObject obj = new JSONObject(content);
							String user_response = obj.getString("user_buyer_get_response");
							String userStr = new JSONObject(user_response).getString("user");
							JSONObject userObject = new JSONObject(userStr);
							String avatar = userObject.getString("avatar");
							String nick = userObject.getString("nick");
							// buyer_credit is itself an object, and only its level is kept.
							String level = userObject.getJSONObject("buyer_credit").getString("level");
							// Only avatar, nick and level are copied into the User, even though
							// the request also asks for other fields.
							User user = new User();
							user.setAvatar(avatar);
							user.setNick(nick);
							user.setLevel(level);
							dataHandler.loadSuccess(user);
						} catch (Exception e) {
							// An error reply or a missing key goes to loadFail with the exception
							// text.
							dataHandler.loadFail(e.toString());
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// A transport or HTTP error forwards the response text, which may be null.
					dataHandler.loadFail(content);
				}
		});
	}
}
