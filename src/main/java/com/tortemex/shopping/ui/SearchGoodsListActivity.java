/*
 * Shows search results for the keyword passed in the launching intent as a pull-down list that
 * fills page by page. requestData asks the search data handler for the current page. Its callbacks
 * post LOAD_SUCCESS or LOAD_FAIL to mHandler, which appends items to mGoodses, hands them to the
 * adapter, and switches between the list and the no-result layout. page and lastpage are shared by
 * onRefresh, onLoadMore, the refresh button and the failure path, and lastpage keeps the same page
 * from being requested twice in a row. Tapping a row reports a click statistic and opens the
 * item's link in WebviewActivity.
 */
package com.tortemex.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.SearchResultListAdapter;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.datahandler.TaobaoSearchDataHandler;
import com.tortemex.shopping.ui.domain.Item;
import com.tortemex.shopping.ui.fragment.BaseListFragment;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.widget.LoadStateView;
import com.tortemex.shopping.widget.PullDownView;

import java.util.ArrayList;

public class SearchGoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullDownView.OnPullDownListener, View.OnClickListener {

    private PullDownView pdv;
    private ListView lv;
    private LoadStateView loadstate = null;
    private TextView mTitleTextView;
    private TextView mNoDescTextView;
    private String keyword;
    private Button mBackBtn;
    private Button mRefreshBtn;
    /**
     * 1-based number of the page being requested; onLoadMore increments it before calling
     * requestData.
     */
    private int page = 1;
    private int pagesize = 6;
    /**
     * Page last handed to the data handler; -1 means none, so the next requestData always sends.
     * Refresh and failure reset it to -1.
     */
    private int lastpage = -1;
    private FrameLayout mNoResultLayout;

    /**
     * Items of all loaded pages in arrival order; a clicked row's position indexes into this list.
     */
    private ArrayList<Item> mGoodses = new ArrayList<Item>();

    /**
     * Data-handler callbacks post here, so list and view updates run on this handler's thread.
     * LOAD_SUCCESS carries a page of items, LOAD_FAIL a failure, LOAD_NEXT_PAGE asks for load-more.
     */
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case LOAD_SUCCESS: {
                pdv.setVisibility(View.VISIBLE);
                mNoResultLayout.setVisibility(View.GONE);
                pdv.notifyDidRefresh(true);
                ArrayList<Item> goodsList = (ArrayList<Item>) msg.obj;
                // A null page and an empty page are treated alike for the view: with nothing
                // loaded yet, the no-result layout replaces the list and the refresh button is
                // hidden, otherwise only a toast is shown.
                if (goodsList == null) {
                    pdv.notifyDidRefresh(true);
                    pdv.notifyDidLoadMore(false);
                    if (mGoodses.size() == 0) {
                        pdv.setVisibility(View.GONE);
                        mNoResultLayout.setVisibility(View.VISIBLE);
                        mNoDescTextView.setText("没有搜索到相关商品!");
                        mRefreshBtn.setVisibility(View.GONE);
                    } else {
                        pdv.notifyDidLoadMore(true);

                        Toast.makeText(SearchGoodsListActivity.this, "已显示全部商品", Toast.LENGTH_LONG).show();
                    }
                }
                else if (goodsList.size() == 0) {
                    pdv.notifyDidDataLoad(true);
                    pdv.notifyDidLoadMore(true);
                    if (mGoodses.size() == 0) {
                        pdv.setVisibility(View.GONE);
                        mNoResultLayout.setVisibility(View.VISIBLE);
                        mNoDescTextView.setText("没有搜索到相关商品!");
                        mRefreshBtn.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(SearchGoodsListActivity.this, "已显示全部商品", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    pdv.notifyDidDataLoad(false);
                    pdv.notifyDidLoadMore(false);
                    // Appends rather than replaces, so a third page of 6 items after pages 1 and 2
                    // leaves 18 items here.
                    mGoodses.addAll(goodsList);
                    adapter.setData(mGoodses);
                    adapter.notifyDataSetChanged();
                }
              
                loadstate.stopLoad();
                break;
            }
            case LOAD_FAIL: {
                pdv.notifyDidRefresh(false);
                pdv.notifyDidDataLoad(false);
                pdv.notifyDidLoadMore(false);
                loadstate.stopLoad();
                // The failed page is taken back, so the next load-more asks for it again.
                page--;
                // Clearing lastpage lets requestData send again even if page now equals what
                // lastpage held. Example: page 2 fails, page drops to 1, and the next onLoadMore
                // raises it to 2 and requests it again.
                lastpage=-1;
                if (mGoodses.size() == 0) {
                    pdv.setVisibility(View.GONE);
                    mNoResultLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case BaseListFragment.LOAD_NEXT_PAGE:
            {
                // Hands off to the pull-down view's own load-more; the case then falls through to
                // the default break.
                scrollToEnd();
            }
            default:
                break;
            }
        }
    };
    private SearchResultListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list_activity);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a "keyword" extra; with no extras at all getExtras
        // returns null and this line throws.
        keyword = bundle.getString("keyword");
        loadstate = (LoadStateView) findViewById(R.id.downloadStatusBox);
        mNoResultLayout = (FrameLayout) findViewById(R.id.noResultLayout);
        pdv = (PullDownView) findViewById(R.id.fall_listview);
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mTitleTextView.setText(keyword);
        mBackBtn = (Button) findViewById(R.id.backBtn);
        mRefreshBtn = (Button) findViewById(R.id.refreshBtn);
        mNoDescTextView = (TextView) findViewById(R.id.no_desc_textview);
        mBackBtn.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);

        // Lets the pull-down view fetch more on its own, which comes back through onLoadMore.
        pdv.enableAutoFetchMore(true, 1);
        pdv.setOnPullDownListener(this);

        lv = pdv.getListView();
        adapter = new SearchResultListAdapter(SearchGoodsListActivity.this);

        // Messages the adapter sends go through the same switch as the data callbacks.
        adapter.setHandler(mHandler);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        loadstate.startLoad();
        View adView = pdv.getAdvertiseView();
        // Takes the advertise header off this list, so no ad row sits above the results.
        lv.removeHeaderView(adView);

        requestData();
    }
    private void requestData() {
        // skip if this page has already been requested
        if(lastpage!=page){
            lastpage=page;
            // Credentials come from shared preferences and fall back to the literal placeholder
            // strings when unset.
            String appkey =SharedPreferenceUtil.getInstance(this).getStringValue("TAOBAO_APPKEY", "YOUR_TAOBAO_APPKEY");
            String secret =SharedPreferenceUtil.getInstance(this).getStringValue("TAOBAO_SECRET", "YOUR_TAOBAO_SECRET");
            // The callbacks only wrap the data in a Message; all view changes are left to
            // mHandler.
            TaobaoSearchDataHandler.getInstance().publishTask(keyword,page,pagesize,appkey,secret, new IDataHandler() {
                @Override
                public void loadSuccess(Object data) {
                    Message message = Message.obtain();
                    message.what = LOAD_SUCCESS;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }

                @Override
                public void loadFail(Object data) {
                    Message message = Message.obtain();
                    message.what = LOAD_FAIL;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.refreshBtn:
            // Restarts from page 1 with the loading indicator shown. mGoodses is not cleared here,
            // so the results are appended to whatever it already holds.
            page = 1;
            pagesize = 6;
            lastpage=-1;
            loadstate.startLoad();
            requestData();
            break;
        case R.id.backBtn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if(mGoodses==null)
            return;
        // Positions at or past mGoodses.size() are ignored, so clicks outside the loaded items
        // open nothing.
        if(position<mGoodses.size()){
            Item temp = mGoodses.get(position);
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("path", temp.getClick_url());
            intent.putExtra("from", "search");
            intent.putExtra("to", "手机淘宝网");
            String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
            // The click statistic is fire-and-forget: both callbacks are empty, and the web view
            // starts whatever the outcome.
            StatisticsDataHandler.getInstance().publishGoodsClickTask(uid,"search",temp.getNick(),temp.getNum_iid()+"","",new IDataHandler() {
                
                @Override
                public void loadSuccess(Object data) {
                    
                }
                
                @Override
                public void loadFail(Object data) {
                    
                }
            });
            startActivity(intent);
        }
    }
    @Override
    public void onRefresh() {
        page = 1;
        lastpage=-1;
        // A new list is made instead of clearing the old one. The adapter keeps the old list until
        // the next non-empty page passes this one to setData.
        mGoodses=new ArrayList<Item>();
        requestData();
    }
    @Override
    public void onLoadMore() {
        // Advances before requesting; for example, after page 2 the next load-more asks for page 3
        // of pagesize 6.
        page++;
        requestData();
    }
    public void scrollToEnd(){
        pdv.autoLoadMore();
    }
}
