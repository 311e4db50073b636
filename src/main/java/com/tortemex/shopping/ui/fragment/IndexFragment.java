/*
 * Shows a home page made of an auto-scrolling banner strip, read from the ad table of the content
 * provider, above a paged goods list loaded the same way as in CategoryGoodsFragment. onCreateView
 * binds the layout and fills the banner ViewFlow from a cursor. It then either shows the goods
 * restored in onCreate or requests the current page. requestData sends that page to
 * GoodsListDataHandler, whose callbacks post to mHandler, and handleMessage appends results to
 * mGoodses; that list, page and lastpage are shared by every path. The banner header is the first
 * list row, so item clicks are shifted by one.
 */
package com.tortemex.shopping.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.AdAdapter;
import com.tortemex.shopping.adapter.GoodsListAdapter;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.GoodsListDataHandler;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.ui.GoodsDetailActivity;
import com.tortemex.shopping.ui.Tab1Activity;
import com.tortemex.shopping.ui.WebviewActivity;
import com.tortemex.shopping.ui.config.ConfigCache;
import com.tortemex.shopping.ui.domain.Banner;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.widget.AdView;
import com.tortemex.shopping.widget.CircleFlowIndicator;
import com.tortemex.shopping.widget.LoadStateView;
import com.tortemex.shopping.widget.PullDownView;
import com.tortemex.shopping.widget.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分类对应的商品列表
 * 
 */
@SuppressLint("ValidFragment")
public class IndexFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullDownView.OnPullDownListener{
	
	/**
	 * View fields, bound in onCreateView from the same layout ids that BaseListFragment uses.
	 */
	protected LoadStateView mLoadStateView;
	protected FrameLayout mNoResultLayout;
	protected PullDownView mPullDownView;
	protected ListView mListView;
	protected Button mRefreshBtn;
	protected View view;
	
	protected static final int LOAD_SUCCESS = 1;
	protected static final int LOAD_FAIL = 2;
	public static final int LOAD_NEXT_PAGE = 3;
	
	private ImageLoader mImageLoader;
	/**
	 * Category id used for the request and for the update-time key; the no-argument constructor
	 * leaves it 0.
	 */
	private int mCategoryId;
	private int page = 0;
	private int pagesize = 6;
	/**
	 * Page last sent, or -1 when the next request must go out; requestData compares it with page
	 * so one page is not sent twice.
	 */
	private int lastpage = -1;
	private GoodsListAdapter adapter;
	private ViewFlow viewFlow;
	
	/**
	 * Goods loaded so far; onCreate creates it, so it is non-null by the time onCreateView reads
	 * its size.
	 */
	private ArrayList<Goods> mGoodses;
	
	/**
	 * Columns read from the ad table for each banner; the names must match those passed to
	 * getColumnIndex below, or that call returns -1.
	 */
	private String[] adProjection = { "goodsUrl",
			"imgUrl", "title",
			"type" ,"categoryId"};
	
	public IndexFragment() {
		super();
	}

	public IndexFragment(int categoryid) {
		super();
		this.mCategoryId = categoryid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGoodses = new ArrayList<Goods>();
		if (savedInstanceState != null) {
			mCategoryId = savedInstanceState.getInt("categoryid");
			// A restored list replaces the new empty one. lastpage is not saved and stays -1, so a
			// load-more after restore sends page+1.
			mGoodses = savedInstanceState.getParcelableArrayList("allgoods");
			page = savedInstanceState.getInt("page");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are bound here directly rather than through a base class, so these lookups
		// must come before any use of the views below.
		view = inflater.inflate(
				R.layout.category_goods, null);
		mLoadStateView = (LoadStateView) view.findViewById(R.id.downloadStatusBox);
		mNoResultLayout = (FrameLayout) view.findViewById(R.id.noResultLayout);
		mPullDownView = (PullDownView) view.findViewById(R.id.fall_listview);
		mRefreshBtn = (Button) view.findViewById(R.id.refreshBtn);
		mListView = mPullDownView.getListView();
		
		mRefreshBtn.setOnClickListener(this);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setOnPullDownListener(this);
		mImageLoader = ImageLoader.getInstance();
		mListView = mPullDownView.getListView();
		adapter = new GoodsListAdapter(getActivity(),mImageLoader);
		adapter.setHandler(mHandler);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		// CategoryGoodsFragment removes this header in onResume, but here it is kept and made
		// visible.
		AdView adView = mPullDownView.getAdvertiseView();
		adView.setVisibility(View.VISIBLE);
		//广告栏容器设置滑动监听事件
		adView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((Tab1Activity) getActivity()).mViewPager.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					((Tab1Activity) getActivity()).mViewPager.requestDisallowInterceptTouchEvent(true);
					break;
				}
				//不消耗触摸事件
				return false;
			}
		});
		
		viewFlow = adView.getViewFlow();
		ArrayList<Banner> banners = new ArrayList<Banner>();
		// The cursor is read at once and closed, as the view is made again each time the page
		// comes back. A null or empty cursor leaves banners empty.
		Cursor c = getActivity().getContentResolver().query(Shopping.AD_TABLE.CONTENT_URI, adProjection, null, null, null);
		if(null != c && c.moveToFirst()){
			do{
				// Each row becomes one Banner; columns are looked up by name on every row, so the
				// order in adProjection does not matter.
				String imageUrl = c.getString(c.getColumnIndex("imgUrl"));
				String goodsUrl = c.getString(c.getColumnIndex("goodsUrl"));
				String title = c.getString(c.getColumnIndex("title"));
				String type = c.getString(c.getColumnIndex("type"));
				String categoryid = c.getString(c.getColumnIndex("categoryId"));
				Banner banner = new Banner();
				banner.setImgUrl(imageUrl);
				banner.setGoodsUrl(goodsUrl);
				banner.setTitle(title);
				banner.setType(type);
				banner.setCategoryId(categoryid);
				banners.add(banner);
			}while(c.moveToNext());
		}
		if(null != c){
			c.close();
		}
		// The side buffer and indicator below use the banner count read above; with no rows that
		// count is 0.
		AdAdapter adAdapter = new AdAdapter(getActivity());
		adAdapter.setData(banners);
		viewFlow.setAdapter(adAdapter);
		viewFlow.setmSideBuffer(banners.size()); //实际图片张数
		CircleFlowIndicator indic = adView.getCircleFlowIndicator();
		viewFlow.setFlowIndicator(indic);
		// The interval and start position are set before startAutoFlowTimer, so automatic
		// scrolling begins with them in place.
		viewFlow.setTimeSpan(6000);
		viewFlow.setSelection(3000); //设置初始位置
		viewFlow.startAutoFlowTimer(); //启动自动播放
		
		
		// Restored goods are shown without a request; otherwise the load box starts and the
		// current page is fetched.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("categoryid", mCategoryId);
		outState.putParcelableArrayList("allgoods", mGoodses);
		outState.putInt("page", page);
	}
	
	private void requestData(){
		//获取缓存key
		String keyStr = ""+mCategoryId;
		// The list header shows the time saved by the previous request under this category's key,
		// or the current time on the first request; the current time is then saved for the next
		// request.
		String key = ConfigCache.getCacheDecodeString(keyStr);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String time = SharedPreferenceUtil.getInstance(getActivity()).getStringValue(key, sdf.format(new Date()));
		SharedPreferenceUtil.getInstance(getActivity()).saveStringValue(key, sdf.format(new Date()));
		mPullDownView.setLastUpdateTime(time);
		
		// lastpage is set before the result arrives, so a page is not sent twice while it is on its
		// way. A refresh or a failure resets lastpage to -1.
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
				// A null page and an empty page both mean there are no more goods. With none
				// loaded, the no-result layout replaces the list; otherwise a notice says every
				// item is shown.
				if(goodsList==null){
					mPullDownView.notifyDidRefresh(true);
					mPullDownView.notifyDidLoadMore(false);
					if(mGoodses.size()==0){
						mPullDownView.setVisibility(View.GONE);
						mNoResultLayout.setVisibility(View.VISIBLE);
					}else{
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
					// Example: 6 items from page 0 plus 6 from page 1 give 12 goods rows below the
					// banner header.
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
				// Goods already loaded stay visible after a failed load-more; only an empty list
				// switches to the no-result layout.
				if(mGoodses.size()==0){
					mPullDownView.setVisibility(View.GONE);
					mNoResultLayout.setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_NEXT_PAGE:
				// requestData never posts this code; the handler is also given to the adapter in
				// onCreateView.
				scrollToEnd();
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.refreshBtn:
			// Restarts from page 0 with the default page size; clearing lastpage lets the request
			// go out even when page is already 0.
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
		if(mGoodses!=null){
			//列表首项为头部视图
			int index = position-1;
			// Example: position 0 is the banner and gives -1, which is skipped; position 1 maps to
			// the first goods item; with 12 goods, position 13 gives index 12, which is also
			// skipped.
			if(index<mGoodses.size()&&index>=0){
				Goods temp = mGoodses.get(index);
				// Goods whose source equals the fixed string open their url in WebviewActivity,
				// titled with that source; all others open GoodsDetailActivity. Both get the
				// goods, the tag "category" and the category id as a string.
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
		// Example: after page 1 has been sent, page becomes 2, which differs from lastpage 1, so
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
