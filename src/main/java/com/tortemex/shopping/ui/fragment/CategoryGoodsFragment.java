/*
 * Shows the goods of one category as a paged list that grows by load-more and starts over on
 * pull-down refresh or the refresh button. Each request goes from requestData to
 * GoodsListDataHandler, whose callbacks post LOAD_SUCCESS or LOAD_FAIL to mHandler. handleMessage
 * then appends the page to mGoodses, hands the list to the adapter and switches between the list
 * and the no-result layout. The fields page, lastpage and mGoodses are shared by all these paths
 * and saved across recreation. onCreate restores them before onCreateView decides whether to show
 * the restored list or send a new request.
 */
package com.tortemex.shopping.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.GoodsListAdapter;
import com.tortemex.shopping.datahandler.GoodsListDataHandler;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.ui.GoodsDetailActivity;
import com.tortemex.shopping.ui.WebviewActivity;
import com.tortemex.shopping.ui.config.ConfigCache;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.widget.PullDownView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分类对应的商品列表
 * 
 */
@SuppressLint("ValidFragment")
public class CategoryGoodsFragment extends BaseListFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullDownView.OnPullDownListener{
	
	private ImageLoader mImageLoader;
	private int mCategoryId;
	/**
	 * Zero-based page to request next; onLoadMore raises it before requesting, and a failure
	 * lowers it again.
	 */
	private int page = 0;
	private int pagesize = 6;
	/**
	 * Page most recently sent; requestData sends only when page differs from it, and -1 means the
	 * next request always goes out. Example: after page 0 is sent, lastpage is 0, and another
	 * request for page 0 is skipped until onLoadMore sets page to 1.
	 */
	private int lastpage = -1;
	private GoodsListAdapter adapter;
	
	/**
	 * Every goods item loaded so far, in page order; the adapter is given this list and item
	 * clicks index into it.
	 */
	private ArrayList<Goods> mGoodses = new ArrayList<Goods>();
	
	public CategoryGoodsFragment() {
		super();
	}

	/**
	 * After recreation the id comes from the saved state in onCreate instead of this constructor.
	 */
	public CategoryGoodsFragment(int categoryid) {
		super();
		this.mCategoryId = categoryid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGoodses = new ArrayList<Goods>();
		if (savedInstanceState != null) {
			mCategoryId = savedInstanceState.getInt("categoryid");
			// The restored list replaces the empty one. lastpage is not saved, so it stays -1 and
			// the next load-more for page+1 goes out. Example: with saved page 2 and 18 items,
			// onLoadMore asks for page 3.
			mGoodses = savedInstanceState.getParcelableArrayList("allgoods");
			page = savedInstanceState.getInt("page");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super binds mRefreshBtn, mPullDownView and the other views, so every call below depends
		// on it running first.
		super.onCreateView(inflater, container, savedInstanceState);
		mRefreshBtn.setOnClickListener(this);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setOnPullDownListener(this);
		mImageLoader = ImageLoader.getInstance();
		mListView = mPullDownView.getListView();
		adapter = new GoodsListAdapter(getActivity(),mImageLoader);
		// The adapter is handed mHandler too; requestData never posts LOAD_NEXT_PAGE, so that code
		// reaches the handler from elsewhere.
		adapter.setHandler(mHandler);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// A list restored in onCreate is shown at once without a request; otherwise the load box
		// starts and the current page, restored or zero, is requested.
		if(mGoodses.size()!=0){
			mLoadStateView.stopLoad();
			mPullDownView.notifyDidDataLoad(false);
			mPullDownView.notifyDidLoadMore(false);
			adapter.setData(mGoodses);
			adapter.notifyDataSetChanged();
		}else{
			mLoadStateView.startLoad();
			requestData();
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The advertise header of the pull-down view is taken off this list, so a list position
		// maps straight to an index in mGoodses in onItemClick.
		View adView = mPullDownView.getAdvertiseView();
		mListView.removeHeaderView(adView);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("categoryid", mCategoryId);
		outState.putParcelableArrayList("allgoods", mGoodses);
		outState.putInt("page", page);
	}
	
	private void requestData(){
		//获取缓存key
		String keyStr = ""+mCategoryId;
		String key = ConfigCache.getCacheDecodeString(keyStr);
		// The header shows the time stored by the previous request under this category's key, or
		// the current time on the first request. The current time is then stored for the next
		// request.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String time = SharedPreferenceUtil.getInstance(getActivity()).getStringValue(key, sdf.format(new Date()));
		SharedPreferenceUtil.getInstance(getActivity()).saveStringValue(key, sdf.format(new Date()));
		mPullDownView.setLastUpdateTime(time);
		
		// lastpage is set before the result arrives. The same page is therefore not sent twice
		// while it is on its way. A refresh or a failure resets lastpage to -1.
		if(lastpage!=page){
			lastpage = page;
			GoodsListDataHandler.getInstance().publishTask(mCategoryId, page, pagesize, new IDataHandler() {
				
				@Override
				public void loadSuccess(Object data) {
					Message msg = Message.obtain();
					msg.what = LOAD_SUCCESS;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void loadFail(Object data) {
					Message msg = Message.obtain();
					msg.what = LOAD_FAIL;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment has left its activity is dropped.
			if(getActivity()==null){
				return;
			}
			switch(msg.what){
			case LOAD_SUCCESS:
				mPullDownView.setVisibility(View.VISIBLE);
				mNoResultLayout.setVisibility(View.GONE);
				mPullDownView.notifyDidRefresh(true);
				ArrayList<Goods> goodsList = (ArrayList<Goods>) msg.obj;
				// A null page and an empty page both mean there are no more goods. With nothing
				// loaded, the no-result layout replaces the list; otherwise a notice says all
				// goods are shown.
				if(goodsList==null){
					mPullDownView.notifyDidRefresh(true);
					mPullDownView.notifyDidLoadMore(false);
					if(mGoodses.size()==0){
						mPullDownView.setVisibility(View.GONE);
						mNoResultLayout.setVisibility(View.VISIBLE);
					}else{
						mPullDownView.notifyDidLoadMore(true);
						Toast.makeText(getActivity(), "已显示全部商品", Toast.LENGTH_LONG).show();
					}
				}else if(goodsList.size()==0){
					mPullDownView.notifyDidDataLoad(true);
					mPullDownView.notifyDidLoadMore(true);
					if(mGoodses.size()==0){
						mPullDownView.setVisibility(View.GONE);
						mNoResultLayout.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(getActivity(), "已显示全部商品", Toast.LENGTH_LONG).show();
					}
				}else{
					// A non-empty page is appended and the whole list handed to the adapter.
					// Example: 12 items from pages 0 and 1 plus 4 from page 2 give 16 rows.
					mPullDownView.notifyDidDataLoad(false);
					mPullDownView.notifyDidLoadMore(false);
					mGoodses.addAll(goodsList);
					adapter.setData(mGoodses);
					adapter.notifyDataSetChanged();
				}
				mLoadStateView.stopLoad();
				break;
			case LOAD_FAIL:
				mPullDownView.notifyDidRefresh(false);
				mPullDownView.notifyDidDataLoad(false);
				mPullDownView.notifyDidLoadMore(false);
				mLoadStateView.stopLoad();
				// The failed page is taken back, so the next load-more asks for it again.
				page--;
				lastpage = -1;
				// Goods already shown stay visible after a failed load-more; only an empty list
				// falls back to the no-result layout.
				if(mGoodses.size()==0){
					mPullDownView.setVisibility(View.GONE);
					mNoResultLayout.setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_NEXT_PAGE:
				scrollToEnd();
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.refreshBtn:
			// Starts over from page 0 with the default page size; clearing lastpage lets the
			// request go out even when page was already 0.
			page = 0;
			pagesize = 6;
			lastpage = -1;
			mLoadStateView.startLoad();
			requestData();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Positions at or beyond the list size are ignored.
		if(mGoodses!=null&&position<mGoodses.size()){
			Goods temp = mGoodses.get(position);
			// Goods whose source equals the fixed string open their url in WebviewActivity, titled
			// with that source; all others open GoodsDetailActivity. Both get the goods, the tag
			// "category" and the category id as a string.
			if("手机淘宝网".equals(temp.getFrom())){
				Intent intent = new Intent(getActivity(), WebviewActivity.class);
				intent.putExtra("path", temp.getUrl());
				intent.putExtra("goods",temp);
				intent.putExtra("title", temp.getFrom());
				intent.putExtra("from", "category");
				intent.putExtra("categoryid", ""+mCategoryId);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
				intent.putExtra("goods", temp);
				intent.putExtra("from", "category");
				intent.putExtra("categoryid", ""+mCategoryId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		page = 0;
		lastpage = -1;
		// A new list replaces the old one, so page 0 fills it from empty; the adapter gets it only
		// when a non-empty LOAD_SUCCESS calls setData.
		mGoodses = new ArrayList<Goods>();
		requestData();
	}

	@Override
	public void onLoadMore() {
		// Example: with page 1 already sent, page becomes 2, which differs from lastpage 1, so
		// requestData sends it.
		page++;
		requestData();
	}
	
	/**
	 * 滚动到底部时自动加载下一页
	 */
	public void scrollToEnd(){
		// Reached when mHandler receives LOAD_NEXT_PAGE.
		mPullDownView.autoLoadMore();
	}
	
}
