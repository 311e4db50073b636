/*
 * Searches the Taobao open API method taobao.taobaoke.items.get for items matching a keyword and
 * page, signs the request with the app secret, and parses the JSON reply into a list of Item
 * objects. Callers take the shared instance from getInstance and call publishTask with an
 * IDataHandler, which later receives the list, null, or a failure.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.ui.domain.Item;
import com.tortemex.shopping.util.RequestPostData;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.util.TaobaoRequestParams;
import com.tortemex.shopping.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TaobaoSearchDataHandler {

    /**
     * Taobao REST gateway that publishTask sends its GET requests to.
     */
    private static final String DEFAULT_URL = "http://gw.api.taobao.com/router/rest";
    private AsyncHttpClient client = new AsyncHttpClient();
    private static Object lock = new Object();
    private static TaobaoSearchDataHandler mSingleton = null;
    private static String URL = DEFAULT_URL;

    private boolean init() {
        return true;
    }

    /**
     * Creates the instance on the first call under the lock and returns that same object
     * afterwards.
     */
    public static TaobaoSearchDataHandler getInstance() {
        synchronized (lock) {
            if (mSingleton == null) {
                mSingleton = new TaobaoSearchDataHandler();
                mSingleton.init();
            }
        }
        return mSingleton;
    }

    /**
     * Builds the fixed parameter set for the item search plus the caller's keyword, page number
     * and page size, signs it, and sends it asynchronously. Example: pageNo 2 and pageSize 20 go
     * out as page_no "2" and page_size "20".
     */
    public void publishTask(String keywords, int pageNo, int pageSize, String app_key, String secret, final IDataHandler dataHandler) {
        URL = URL.replace("http://203.0.113.2:88/", (SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("base", "http://203.0.113.2:88/")));
        TaobaoRequestParams params = new TaobaoRequestParams();
        params.put("method", "taobao.taobaoke.items.get");
        // The timestamp uses the device's default time zone in yyyy-MM-dd HH:mm:ss form, taken at
        // the moment of the call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("timestamp", sdf.format(new Date()));
        params.put("format", "json");
        params.put("app_key", app_key);
        params.put("v", "2.0");
        params.put("sign_method", "md5");
        // Lists the item attributes requested for each result.
        params.put("fields", "num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume,promotion_price");
        params.put("pid", "YOUR_TAOBAOKE_PID");
        params.put("keyword", keywords);
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(pageSize));
        // is_mobile is the last parameter before signing; any parameter added after the sign line
        // is not covered by the signature.
        params.put("is_mobile", "true");

        // Sign all parameters collected so far with the app secret
        params.put("sign", RequestPostData.MakePostData(secret, params.getParamsList()));
        Utils.getUrlWithParams(URL, params);
        // Sends a GET with the signed parameters; this method returns at once and a callback fires
        // later.
        client.get(URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // An empty or null body is reported as success with null.
                        if (TextUtils.isEmpty(content)) {
                            dataHandler.loadSuccess(null);
                        } else {

                            Gson gson = new Gson();
                            try {
                                // The item list sits three levels deep:
                                // taobaoke_items_get_response, then taobaoke_items, then
                                // taobaoke_item. Each level is read as text with getString and
                                // parsed again. For example,
                                // {"taobaoke_items_get_response":{"taobaoke_items":{"taobaoke_item":[...]}}}
                                // yields the array text that Gson reads.
                                JSONObject jsonObject = new JSONObject(content);
                                String taobaoke_items_get_response = jsonObject.getString("taobaoke_items_get_response");
                                JSONObject jsonObject2 = new JSONObject(taobaoke_items_get_response);
                                String taobaoke_items = jsonObject2.getString("taobaoke_items");
                                JSONObject jsonObject3 = new JSONObject(taobaoke_items);
                                String itemsJson = jsonObject3.getString("taobaoke_item");

                                // TypeToken keeps the List<Item> element type, so Gson builds Item
                                // objects rather than generic maps.
                                Type type = new TypeToken<List<Item>>() {
                                }.getType();
                                List<Item> itemList = gson.fromJson(itemsJson, type);

                                dataHandler.loadSuccess(itemList);
                            } catch (Exception e) {
                                // Any parse error, including a reply missing one of the three
                                // keys, is reported as success with null rather than as a failure.
                                dataHandler.loadSuccess(null);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Network and HTTP errors go to loadFail with the failure's content
                        // string; the Throwable is not forwarded.
                        dataHandler.loadFail(content);
                    }
                });
    }

}
