/*
 * Reports user events such as startup, exit, clicks, buys and searches to a statistics server as
 * form POSTs, each sent to the base URL plus an event path. Callers take the shared instance from
 * getInstance, then call a publish method with an IDataHandler, and the result arrives later
 * through loadSuccess or loadFail. Every publish method first resolves the static base URL from
 * the "statistics" preference, so the first stored value that replaces the default decides where
 * all later events go. All events except exit go through one AsyncHttpClient. The exit event uses
 * its own thread and a blocking client.
 */
package com.tortemex.shopping.datahandler;

import android.text.TextUtils;

import com.tortemex.shopping.ui.ShoppingApplication;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class StatisticsDataHandler {

    /**
     * Base used until a stored "statistics" value replaces it; endpoint paths are appended
     * directly, so a base must end with a slash.
     */
    private static final String DEFAULT_URL = "http://203.0.113.1/count/";
    /**
     * Shared by every asynchronous publish call on this instance; the exit event does not use it.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Guards creation of the singleton in getInstance.
     */
    private static Object lock = new Object();
    private static StatisticsDataHandler mSingleton = null;
    private static String URL = DEFAULT_URL;

    /**
     * Does no work and always returns true; getInstance ignores the result.
     */
    private boolean init() {
        return true;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the null
     * check sits inside the lock so two threads cannot both create one.
     */
    public static StatisticsDataHandler getInstance() {
        synchronized (lock) {
            if (mSingleton == null) {
                mSingleton = new StatisticsDataHandler();
                mSingleton.init();
            }
        }
        return mSingleton;
    }

    /**
     * Posts the startup event to "start_up_new". Unlike the other asynchronous events, it sends
     * even when uid is empty. uid and from are always added; the device and network fields are
     * added only when isfirst is true, so a repeat launch carries just uid and from.
     */
    public void publishStartupTask(boolean isfirst, String uid, String versioncode, String versionname, String channel, String model, String os, String resolution,
                                   String networktype, String operators, String ip, String from,
                                   final IDataHandler dataHandler) {
        // Resolves the base URL before building the endpoint, so the request goes to whatever base
        // the preference has set by now.
        URL = URL.replace(DEFAULT_URL, (SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL)));
        RequestParams params = new RequestParams();
        String url = URL + "start_up_new";
        params.put("uid", uid);
        if (isfirst) {
            params.put("versioncode", versioncode);
            params.put("versionname", versionname);
            params.put("channel", channel);
            params.put("model", model);
            params.put("os", os);
            params.put("resolution", resolution);
            params.put("networktype", networktype);
            params.put("operators", operators);
            params.put("ip", ip);
        }
        params.put("from", from);
        // The POST is asynchronous: this method returns at once and one of the two callbacks fires
        // later.
        client.post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // TextUtils.isEmpty is true for both null and "", so an empty body is
                        // reported as success with null; callers must treat null as "no content",
                        // not as failure.
                        if (TextUtils.isEmpty(content)) {
                            dataHandler.loadSuccess(null);
                        } else {
                            dataHandler.loadSuccess(content);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Only the content string is forwarded; the Throwable is not passed to the
                        // caller.
                        dataHandler.loadFail(content);
                    }
                });
    }


    /**
     * Sends the exit event on a new thread with a blocking DefaultHttpClient, so this method
     * returns before the request finishes, and answers on that thread. Only start_up_id is posted.
     */
    public void publishExitTask(String uid, final String start_up_id, final IDataHandler dataHandler) {
        // Both the base and the endpoint are computed on the calling thread, before the worker
        // starts, so the worker posts to the URL as it stood at the time of the call.
        URL = URL.replace(DEFAULT_URL, (SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL)));
        final String url = URL + "leave";

        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("start_up_id", start_up_id));
                try {
                    // Form-encodes the single pair as UTF-8; this step is the source of
                    // UnsupportedEncodingException.
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    // A new DefaultHttpClient is made for each call, and execute blocks this
                    // worker thread until the response arrives.
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                    // Non-200 responses are not read and count as failures. A 200 body is read
                    // fully and handed to the caller.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // EntityUtils.toString reads the whole body; an empty 200 body is passed
                        // on as "", not turned into null as in the asynchronous methods.
                        dataHandler.loadSuccess(EntityUtils.toString(httpResponse.getEntity()));
                    } else {
                        dataHandler.loadFail(null);
                    }

                } catch (UnsupportedEncodingException e) {
                    // Failures are printed and reported to the caller.
                    e.printStackTrace();
                    // The caller receives the exception's toString, the class name plus its
                    // message, instead of a response body.
                    dataHandler.loadFail(e.toString());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    dataHandler.loadFail(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    dataHandler.loadFail(e.toString());
                }
            }
        }.start();

    }

    /**
     * Posts a goods click to "goods_click" only when uid is non-empty. With a null or empty uid
     * nothing is sent and dataHandler is never called, so callers must not wait on a callback.
     */
    public void publishGoodsClickTask(String uid, String from, String to, String goods_id, String categoryid,
                                      final IDataHandler dataHandler) {
        // Same base URL resolution as the other events; it runs even when the uid check below then
        // skips the request.
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "goods_click";
            params.put("uid", uid);
            params.put("from", from);
            params.put("to", to);
            params.put("goods_id", goods_id);
            // A null categoryid is sent as an empty string, so the category_id field is always
            // present.
            params.put("category_id", categoryid == null ? "" : categoryid);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a store event with uid, from and goods_id to "store"; an empty uid means no request
     * and no callback, as for the goods click.
     */
    public void publishStoreTask(String uid, String from, String goods_id, final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "store";
            params.put("uid", uid);
            params.put("from", from);
            params.put("goods_id", goods_id);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a purchase to "buy", with price and seller sent as the strings given; an empty uid
     * means no request and no callback.
     */
    public void publishBuyTask(String uid, String from, String price, String seller, String goods_id, String categoryid,
                               final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "buy";
            params.put("uid", uid);
            params.put("from", from);
            params.put("price", price);
            params.put("seller", seller);
            params.put("goods_id", goods_id);
            // Same null-to-empty rule for category_id as the goods click.
            params.put("category_id", categoryid == null ? "" : categoryid);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                // Non-empty bodies are also printed to standard output before
                                // being passed to the caller.
                                System.out.println(" content = " + content);
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a category-type click to "type_click" with uid, from and type; it is skipped silently
     * when uid is empty.
     */
    public void publishTypeClickTask(String uid, String from, String type,
                                     final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "type_click";
            params.put("uid", uid);
            params.put("from", from);
            params.put("type", type);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a search to "search" with the keyword sent as given; it is skipped silently, with no
     * callback, when uid is empty.
     */
    public void publishSearchTask(String uid, String from, String keyword, final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "search";
            params.put("uid", uid);
            params.put("from", from);
            params.put("keyword", keyword);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a bind event carrying only uid and from to "bind"; nothing happens when uid is empty.
     */
    public void publishBindTask(String uid, String from, final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "bind";
            params.put("uid", uid);
            params.put("from", from);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a goods-detail view to "goods_info" with the same fields and null-to-empty category
     * rule as the goods click, but without a destination.
     */
    public void publishGoodsInfoTask(String uid, String from, String goods_id, String categoryid,
                                     final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "goods_info";
            params.put("uid", uid);
            params.put("from", from);
            params.put("goods_id", goods_id);
            params.put("category_id", categoryid == null ? "" : categoryid);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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

    /**
     * Posts a banner click to "banner". Unlike the other events it sends no from field, and
     * category_id is left out entirely when it is empty instead of sent as an empty string.
     */
    public void publishBannerClickTask(String uid, String goods_url, String categoryid,
                                       final IDataHandler dataHandler) {
        URL = URL.replace(DEFAULT_URL, SharedPreferenceUtil.getInstance(ShoppingApplication.getInstance().getContext()).getStringValue("statistics", DEFAULT_URL));
        if (!TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            String url = URL + "banner";
            params.put("uid", uid);
            params.put("goods_url", goods_url);
            if (!TextUtils.isEmpty(categoryid))
                params.put("category_id", categoryid);
            client.post(url, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            if (TextUtils.isEmpty(content)) {
                                dataHandler.loadSuccess(null);
                            } else {
                                dataHandler.loadSuccess(content);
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
}
