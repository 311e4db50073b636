/*
 * Shows one category's goods, taken from the launching intent, as a paged pull-to-refresh list.
 * Tapping an item opens that item's page in WebviewActivity. Pages come from GoodsListDataHandler,
 * whose callbacks are turned into messages for mHandler, so list and view updates run on the
 * thread that created the handler. Each page's results are appended to mGoodses, which feeds the
 * adapter. The fields page and lastpage together stop the same page from being requested twice;
 * refresh and retry reset them, and failure rolls them back.
 */
package com.tortemex.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.GoodsListAdapter;
import com.tortemex.shopping.datahandler.GoodsListDataHandler;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.config.ConfigCache;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.ui.fragment.BaseListFragment;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.widget.LoadStateView;
import com.tortemex.shopping.widget.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlbumListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener, View.OnClickListener{
	private ListView lv;
	private PullDownView pdv;
	private LoadStateView loadstate = null;
	/**
	 * Zero-based index of the page to request. onLoadMore raises it by one, and refresh or retry
	 * sets it back to 0.
	 */
	private int page = 0;
	private int pagesize = 6;
	/**
	 * Page most recently sent to the server; -1 means none, so the next requestData always
	 * publishes.
	 */
	private int lastpage = -1;
	private String mCategoryId;
	private String mFrom;
	
	private Button mBackBtn;
	
	private TextView mTitleTextView;
	
	private GoodsListAdapter adapter;
	
	private ArrayList<Goods> mGoodses = new ArrayList<Goods>();
	
	private FrameLayout mNoResultLayout;
	private Button mRefreshBtn;
	
	private TextView mNoDescTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_activity);
		
		loadstate = (LoadStateView) findViewById(R.id.downloadStatusBox);
		mNoResultLayout = (FrameLayout) findViewById(R.id.noResultLayout);
		pdv = (PullDownView) findViewById(R.id.fall_listview);
		
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		
		mCategoryId = getIntent().getStringExtra("categoryid");
		String title = getIntent().getStringExtra("title");
		mFrom = getIntent().getStringExtra("from");
		if(!TextUtils.isEmpty(title)){
			mTitleTextView.setText(title);
		}
		
		mBackBtn = (Button) findViewById(R.id.backBtn);
		mRefreshBtn = (Button) findViewById(R.id.refreshBtn);
		mNoDescTextView = (TextView) findViewById(R.id.no_desc_textview);
		
		mBackBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		
		pdv.enableAutoFetchMore(true, 1);
		
		pdv.setOnPullDownListener(this);
		lv = pdv.getListView();
		
		adapter = new GoodsListAdapter(this, ImageLoader.getInstance());
		adapter.setHandler(mHandler);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		loadstate.startLoad();
		
		View adView = pdv.getAdvertiseView();
		
		// PullDownView supplies an advertising header, which this screen removes from its list.
		lv.removeHeaderView(adView);
		
		requestData();
		
		// Reports the category visit for statistics. Both callbacks ignore the outcome, so a
		// failed report leaves the screen unaffected.
		String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
		StatisticsDataHandler.getInstance().publishTypeClickTask(uid, "", mCategoryId+"", new IDataHandler() {
			
			@Override
			public void loadSuccess(Object resultObj) {
			}
			
			@Override
			public void loadFail(Object resultObj) {
			}
		});
		
		
		
	}
	
	private void requestData(){
		String keyStr = mCategoryId;
		// The last refresh time is kept per category, under a key that ConfigCache derives from
		// the category id.
		String key =  ConfigCache.getCacheDecodeString(keyStr);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// The stored time is read before it is overwritten with the current time. The header
		// therefore shows the previous refresh, or the current time on the first visit.
		String lasttime = SharedPreferenceUtil.getInstance(this).getStringValue(key, sdf.format(new Date()));
		SharedPreferenceUtil.getInstance(this).saveStringValue(key, sdf.format(new Date()));
		pdv.setLastUpdateTime(lasttime);
		
		// Skip requesting the same page twice in a row
		if (lastpage != page) {
			// lastpage is set before any reply arrives, which blocks duplicate requests while one
			// is in flight. For example, once page 0 is sent lastpage becomes 0, and further calls
			// with page 0 do nothing until refresh, retry or failure sets lastpage back to -1.
			lastpage = page;
			GoodsListDataHandler.getInstance().publishTask(mCategoryId, page, pagesize, new IDataHandler() {
				
				@Override
				public void loadSuccess(Object resultObj) {
					// The callback only forwards the result to mHandler; views are touched in
					// handleMessage.
					Message msg = Message.obtain();
					msg.what = LOAD_SUCCESS;
					msg.obj = resultObj;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void loadFail(Object resultObj) {
					Message msg = Message.obtain();
					msg.what = LOAD_FAIL;
					msg.obj = resultObj;
					mHandler.sendMessage(msg);
				}
			});
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refreshBtn:
			// Retry starts over from page 0 and clears lastpage, so the request is not skipped.
			page = 0;
			pagesize = 6;
			lastpage = -1;
			loadstate.startLoad();
			requestData();
			break;
		case R.id.backBtn:
			// When the screen was opened from a message, back only closes it; otherwise
			// MainActivity is started first so the user lands there.
			if("message".equals(mFrom)){
				finish();
			}else{
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();				
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the goods count are ignored, so a tap on any row past the data
		// opens nothing.
		if(mGoodses != null && position < mGoodses.size()){
			Goods temp = mGoodses.get(position);
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("path", temp.getUrl());
			intent.putExtra("goods", temp);
			intent.putExtra("title", temp.getFrom());
			intent.putExtra("from", "category");
			intent.putExtra("categoryid", mCategoryId);
			startActivity(intent);
		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A success reply leads to one of three cases: a null list, an empty list, or new
			// items. Null and empty both mean no more data. With no goods yet, the no-result panel
			// is shown with its refresh button hidden; otherwise a toast reports that everything
			// is shown.
			case LOAD_SUCCESS:
				pdv.setVisibility(View.VISIBLE);
				mNoResultLayout.setVisibility(View.GONE);
				pdv.notifyDidRefresh(true);
				ArrayList<Goods> refreshData = (ArrayList<Goods>) msg.obj;
				if (refreshData == null) {
					pdv.notifyDidRefresh(true);
					pdv.notifyDidLoadMore(false);
					if(mGoodses.size() == 0){
						pdv.setVisibility(View.GONE);
						mNoResultLayout.setVisibility(View.VISIBLE);
						mNoDescTextView.setText("没有相关商品!");
						mRefreshBtn.setVisibility(View.GONE);
					}else{
						pdv.notifyDidLoadMore(true);
						Toast.makeText(AlbumListActivity.this, "已显示全部商品", Toast.LENGTH_LONG).show();
					}
				} else {
					if(refreshData.size() == 0){
						pdv.notifyDidDataLoad(true);
						pdv.notifyDidLoadMore(true);
						if(mGoodses.size() == 0){
							pdv.setVisibility(View.GONE);
							mNoResultLayout.setVisibility(View.VISIBLE);
							mNoDescTextView.setText("没有相关商品!");
							mRefreshBtn.setVisibility(View.GONE);
						}else{
							Toast.makeText(AlbumListActivity.this, "已显示全部商品", Toast.LENGTH_LONG).show();
						}
					}else{
						pdv.notifyDidDataLoad(false);
						pdv.notifyDidLoadMore(false);
						// New pages are appended, not swapped in, so the list grows page by page.
						// The adapter is then given the whole accumulated list.
						mGoodses.addAll(refreshData);
						adapter.setData(mGoodses);
						adapter.notifyDataSetChanged();
					}
				}
				loadstate.stopLoad();
				break;
			// A failure stops every loading indicator. The no-result panel appears only when
			// nothing has loaded yet; otherwise the goods already shown stay visible.
			case LOAD_FAIL:
				pdv.notifyDidRefresh(false);
				pdv.notifyDidDataLoad(false);
				pdv.notifyDidLoadMore(false);
				loadstate.stopLoad();
				// The failed page is taken back, so the next load-more asks for it again.
				page--;
				// Clearing lastpage stops the retried page from being skipped. For example, if
				// page 2 fails, page drops to 1; the next onLoadMore raises it to 2 and requests
				// it again.
				lastpage = -1;
				if(mGoodses.size() == 0){
					pdv.setVisibility(View.GONE);
					mNoResultLayout.setVisibility(View.VISIBLE);
				}
				break;
			// LOAD_NEXT_PAGE triggers load-more; the adapter receives this handler in onCreate.
			case BaseListFragment.LOAD_NEXT_PAGE:
				scrollToEnd();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
		page = 0;
		lastpage = -1;
		// A new list object is created here. The adapter keeps showing the old list until the next
		// successful page calls setData.
		mGoodses = new ArrayList<Goods>();
		requestData();
	}

	@Override
	public void onLoadMore() {
		// Each load-more asks for the following page; the page-0 result from onCreate is followed
		// by page 1, then 2.
		page++;
		requestData();
	}
	
	public void scrollToEnd(){
		pdv.autoLoadMore();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back always opens MainActivity instead of finishing this screen. If MainActivity is
			// already lower in the task, CLEAR_TOP removes the screens above it.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
