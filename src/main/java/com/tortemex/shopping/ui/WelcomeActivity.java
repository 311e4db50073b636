/*
 * Shows a splash image, records first-launch state and remote settings, registers a push alias,
 * and then, after a delay, fills and refreshes the local content tables and reports the launch
 * before opening MainActivity. onCreate sets up the image and push service and sends
 * requestCovers. The delayed runnable calls initData, which seeds empty category and banner
 * tables. requestData then sends five background fetches, and their callbacks rewrite content
 * provider tables and preferences whenever the handlers report back. Finally startup posts device
 * statistics. The callbacks share sharedPreferences, SharedPreferenceUtil and the content resolver
 * with the main flow.
 */
package com.tortemex.shopping.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.GetBannerDataHandler;
import com.tortemex.shopping.datahandler.GetCategoryDataHandler;
import com.tortemex.shopping.datahandler.GetCoversDataHandler;
import com.tortemex.shopping.datahandler.GetKeywordsDataHandler;
import com.tortemex.shopping.datahandler.GetNoticeDataHandler;
import com.tortemex.shopping.datahandler.GetTaobaoDataHandler;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.config.NetworkUtils;
import com.tortemex.shopping.ui.domain.Banner;
import com.tortemex.shopping.ui.domain.Category;
import com.tortemex.shopping.ui.domain.TaobaoInfo;
import com.tortemex.shopping.util.MD5Util;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Columns read by getDeleteCategory; of these, only alreadyAdd and categoryId are actually
	 * read from the cursor.
	 */
	private String[] categoryProjection = new String[] {"_id", "categoryName", "categoryUrl", "editable","alreadyAdd",
		 "type","categoryId"};
	/**
	 * Projection for the duplicate check in parseMessage; only the number of matching rows is
	 * used, not the column values.
	 */
	private String[] messageProjection = new String[] { "_id", "id", "title", "url", "channel_id", "add_time", "show_time", "has_show",
	              "type","categoryId"  };
	private ImageView rootImageView;
	private SharedPreferences sharedPreferences;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		rootImageView = (ImageView) findViewById(R.id.rootImageView);
		mImageLoader = ImageLoader.getInstance();
		// The bundled welcome drawable serves as both the placeholder during loading and the image
		// for an empty URI; memory and disk caching let a cached cover show again without waiting
		// for the network.
		mOptions=new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().showImageForEmptyUri(R.drawable.welcome)
				.showStubImage(R.drawable.welcome).build();
		// welcome_url is written by requestCovers. An image fetched on this launch is therefore
		// first shown on the next launch. An empty value falls back to the bundled drawable.
		String url = sharedPreferences.getString("welcome_url", "");
		if (!TextUtils.isEmpty(url)) {
			mImageLoader.displayImage(url,
					rootImageView, mOptions);
		} else {
			rootImageView.setBackgroundResource(R.drawable.welcome);
		}
		// The online parameters base and statistics are copied into SharedPreferenceUtil only when
		// non-empty, so an empty or missing remote value keeps whatever was saved before.
		MobclickAgent.updateOnlineConfig(this);
		String baseString=MobclickAgent.getConfigParams(this, "base");
		if(!TextUtils.isEmpty(baseString)){
			SharedPreferenceUtil.getInstance(this).saveStringValue("base", baseString);
		}
		String statisticsString=MobclickAgent.getConfigParams(this, "statistics");
		if(!TextUtils.isEmpty(statisticsString)){
			SharedPreferenceUtil.getInstance(this).saveStringValue("statistics", statisticsString);
		}
		MobclickAgent.onError(this);
		JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
		// isfirst is read before it is overwritten with false, and commit writes synchronously, so
		// the shortcut is requested only on the first launch after install or after the
		// preferences are cleared.
		boolean isfirst = sharedPreferences.getBoolean("isfirst", true);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isfirst", false);
		editor.commit();
		if (isfirst) {
			creatShortCut(this, getString(R.string.app_name),
					R.drawable.icon);
		}
		String channelString = ShoppingApplication.getChannel();
		String versionname = ShoppingApplication.getVersionName();
		// The alias is the MD5 of channel and version name joined by &; for example, channel abc
		// and version 1.2 hash the string abc&1.2, so all installs sharing a channel and version
		// share one alias.
		String aliasString=channelString + "&"+ versionname;
		String alias = MD5Util.MD5(aliasString);
		JPushInterface.setAliasAndTags(this, alias, null);
		requestCovers();
		// After 1500 ms the local tables are seeded and refresh requests are sent, then
		// MainActivity opens and this screen finishes, unless the user has left it by then.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				initData();
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				// SINGLE_TOP reuses a MainActivity already at the top of the task instead of
				// stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}, 1500);
	}
	
	private void requestCovers() {
		String channelString = ShoppingApplication.getChannel();
		GetCoversDataHandler.getInstance().publishTask(channelString,
				new IDataHandler() {

					@Override
					public void loadSuccess(Object result) {
						// The result is cast to String and must be a JSON object with a url field;
						// a missing field or bad JSON is logged, and the previous welcome_url
						// stays stored, as it also does when loadFail runs.
						if (result != null) {

							try {
								JSONObject jsonObject = new JSONObject(
										(String) result);
								String urlString = jsonObject.getString("url");
								sharedPreferences
										.edit()
										.putString("welcome_url",
												urlString).commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void loadFail(Object result) {

					}

				});
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void initData() {
		// managedQuery ties these cursors to the activity lifecycle, so they are not closed here;
		// initCategoryData and initBanner run only when their table is empty or the query returns
		// null.
		Cursor c = managedQuery(Shopping.Category_Table.CONTENT_URI, null, null,
				null, null);
		if (c == null || c.getCount() <= 0) {
			initCategoryData();
		}
		Cursor bannerCursor = managedQuery(Shopping.AD_TABLE.CONTENT_URI, null,
				null, null, null);
		if (bannerCursor == null || bannerCursor.getCount() <= 0) {
			initBanner();
		}
		// If a fetch fails, the rows seeded above remain, because only a successful callback with
		// a non-empty list deletes and rewrites a table.
		requestData();
		startup();
	}
	
	private void requestData() {
		GetBannerDataHandler.getInstance().publishTask(mScreenWidth, mScreenHeight,ShoppingApplication.getChannel(),new IDataHandler() {

			@Override
			public void loadSuccess(Object result) {
				List<Banner> data = (List<Banner>) result;
				// A null or empty list keeps the current banners; otherwise the whole table is
				// deleted and refilled in list order, one insert per banner, so banners the server
				// no longer returns disappear.
				if (data != null && data.size() > 0) {
					getContentResolver().delete(Shopping.AD_TABLE.CONTENT_URI, null,
							null);
					for (int i = 0; i < data.size(); i++) {
						Banner banner = data.get(i);
						ContentValues values = new ContentValues();
						values.put("imgUrl", banner.getImgUrl());
						values.put("goodsUrl", banner.getGoodsUrl());
						values.put("title", banner.getTitle());
						values.put("type", banner.getType());
						values.put("categoryId", banner.getCategoryId());
						getContentResolver().insert(Shopping.AD_TABLE.CONTENT_URI,
								values);
					}
				}
			}

			@Override
			public void loadFail(Object data) {

			}
		});
		GetKeywordsDataHandler.getInstance().publishTask(new IDataHandler() {

			@Override
			public void loadSuccess(Object result) {
				// The keywords result is stored as the raw string, without parsing; a null result
				// keeps the previous value.
				if (result != null) {
					SharedPreferenceUtil.getInstance(WelcomeActivity.this)
							.saveStringValue("keywords",
									(String) result);
				}
			}

			@Override
			public void loadFail(Object result) {

			}

		});
		GetTaobaoDataHandler.getInstance().publishTask(new IDataHandler() {

			@Override
			public void loadSuccess(Object result) {
				// Both values come from one result object and are written as two separate
				// preference entries.
				if (result != null) {
					TaobaoInfo taobaoInfo = (TaobaoInfo) result;
					SharedPreferenceUtil.getInstance(WelcomeActivity.this)
							.saveStringValue("TAOBAO_APPKEY",
									taobaoInfo.getTAOBAO_APPKEY());
					SharedPreferenceUtil.getInstance(WelcomeActivity.this)
							.saveStringValue("TAOBAO_SECRET",
									taobaoInfo.getTAOBAO_SECRET());
				}
			}

			@Override
			public void loadFail(Object result) {

			}

		});
		String channelString = ShoppingApplication.getChannel();
		GetCategoryDataHandler.getInstance().publishTask(channelString,
				new IDataHandler() {

					@Override
					public void loadSuccess(Object result) {
						List<Category> data = (List<Category>) result;
						if (data != null && data.size() > 0) {
							// Categories the user had removed (alreadyAdd 0) are collected before
							// the table is cleared, and are re-marked 0 when they are reinserted,
							// so removals survive a refresh. Example: local category 7 has
							// alreadyAdd 0 and the server returns 5 and 7; 5 is inserted with 1
							// and 7 with 0. Categories that are new locally default to added.
							ArrayList<Integer> deleteCategorys=getDeleteCategory();
							getContentResolver().delete(Shopping.Category_Table.CONTENT_URI,
									null, null);
							for (int i = 0; i < data.size(); i++) {
								Category category = data.get(i);
								ContentValues values = new ContentValues();
								values.put("categoryName",
										category.getCategoryName());
								values.put("editable",
										category.getEditable());
								values.put("categoryId",
										category.getCategoryId());
								if(deleteCategorys.indexOf(category.getCategoryId())!=-1){
									values.put("alreadyAdd", 0);
								}else{
									values.put("alreadyAdd", 1);
								}
								values.put("type", 1);
								values.put("categoryUrl",
										category.getCategoryUrl());
								getContentResolver().insert(
										Shopping.Category_Table.CONTENT_URI, values);
							}
						}

					}

					@Override
					public void loadFail(Object result) {

					}

				});
		GetNoticeDataHandler.getInstance().publishTask(channelString, new IDataHandler() {

			@Override
			public void loadSuccess(Object result) {
				if (result != null) {
					parseMessage((String) result);
				}
			}

			@Override
			public void loadFail(Object result) {

			}

		});
	}
	
	/**
	 * Expects one JSON object in which all seven fields are present; any missing field throws
	 * JSONException and the whole notice is skipped. Any other exception is swallowed silently.
	 */
	private void parseMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				String id = jsonObject.getString("id");
				String title = jsonObject.getString("title");
				String url = jsonObject.getString("url");
				String channel_id = jsonObject.getString("channel_id");
				String add_time = jsonObject.getString("add_time");
				String type = jsonObject.getString("type");
				String categoryId = jsonObject.getString("categoryId");
				Cursor cursor = managedQuery(Shopping.MESSAGE_TABLE.CONTENT_URI,
						messageProjection, "?=id",
						new String[] { id }, null);
				// A notice is inserted only when no stored row has the same id, so a repeated
				// notice is kept once. New rows start unshown, with has_show 0 and an empty
				// show_time.
				if (cursor == null || cursor.getCount() <= 0) {
					ContentValues values = new ContentValues();
					values.put("id", id);
					values.put("title", title);
					values.put("url", url);
					values.put("channel_id", channel_id);
					values.put("add_time", add_time);
					values.put("show_time", "");
					values.put("has_show", "0");
					values.put("type", type);
					values.put("categoryId", categoryId);
					getContentResolver().insert(
							Shopping.MESSAGE_TABLE.CONTENT_URI, values);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the categoryIds of local rows whose alreadyAdd is 0, in cursor order; the list is
	 * empty when the table is empty or the query returns null.
	 */
	private ArrayList<Integer> getDeleteCategory() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor cursor = managedQuery(Shopping.Category_Table.CONTENT_URI,
				categoryProjection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int add = cursor.getInt(cursor.getColumnIndex("alreadyAdd"));
				int categoryId = cursor.getInt(cursor
						.getColumnIndex("categoryId"));
				if (add == 0) {
					result.add(categoryId);
				}
			} while (cursor.moveToNext());
		}
		return result;
	}
	
	/**
	 * Creates the shortcut.
	 * 
	 * @param activity
	 *            The parent activity.
	 * @param shortCutName
	 *            Specifies the name of shortcut.
	 * @param shortCutIcon
	 *            Specifies the icon of shortcut.
	 */
	public void creatShortCut(Activity activity, String shortCutName,
			int shortCutIcon) {
		// The shortcut targets the calling activity's own class with the MAIN action and LAUNCHER
		// category, so tapping it starts the app like the launcher icon does.
		Intent shortcut = new Intent();
		shortcut.setClass(activity, activity.getClass());
		// 设置启动默认Activity的动作
		shortcut.setAction(Intent.ACTION_MAIN);
		shortcut.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，如果是false就不会重复添加。
		shortcutintent.putExtra("duplicate", false);
		// 设置快捷方式的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
		// 设置快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				activity.getApplicationContext(), shortCutIcon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		// The request is a broadcast to the launcher; if no launcher handles INSTALL_SHORTCUT,
		// nothing happens and no error reaches this method.
		activity.sendBroadcast(shortcutintent);
	}
	
	private void startup() {
		String uid = SharedPreferenceUtil.getInstance(WelcomeActivity.this)
				.getStringValue("uid", "");
		// isfirst here means no server-assigned uid is saved yet, unlike the isfirst preference in
		// onCreate. In that case the telephony device id is sent in place of the uid, and the
		// reply supplies the uid kept for later launches.
		boolean isfirst = TextUtils.isEmpty(uid);
		String channelId = ShoppingApplication.getChannel();
		String versionCode = ShoppingApplication.getVersionCode();
		String versionname = ShoppingApplication.getVersionName();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String os = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		if (TextUtils.isEmpty(uid)) {
			uid = tm.getDeviceId();
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Width and height in pixels joined by an asterisk, for example 720*1280.
		String resolution = displayMetrics.widthPixels + "*"
				+ displayMetrics.heightPixels;
		String networktype = "" + NetworkUtils.getNetworkState(this);
		String operators = tm.getSimOperatorName();
		String ip = NetworkUtils.getLocalIpAddress();
		// The mac parameter is always sent as an empty string.
		String mac="";
		StatisticsDataHandler.getInstance().publishStartupTask(isfirst, uid,
				versionCode, versionname, channelId, model, os, resolution,
				networktype, operators, ip,mac, new IDataHandler() {

					@Override
					public void loadSuccess(Object result) {
						// The reply must be a JSON object holding both uid and start_up_id; both
						// are parsed before either is saved, so a missing field leaves both stored
						// values unchanged.
						try {
							JSONObject jsonObject = new JSONObject(
									(String) result);
							String uid = jsonObject.getString("uid");
							String start_up_id = jsonObject
									.getString("start_up_id");
							SharedPreferenceUtil
									.getInstance(WelcomeActivity.this)
									.saveStringValue("uid",
											uid);
							SharedPreferenceUtil
									.getInstance(WelcomeActivity.this)
									.saveStringValue(
											"start_up_id",
											start_up_id);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {

						}
					}

					@Override
					public void loadFail(Object result) {

					}
				});
	}

}
