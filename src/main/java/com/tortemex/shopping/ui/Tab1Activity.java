/*
 * Hosts the home tab: a ViewPager with one fragment per category the user has added, a page
 * indicator, and a message banner driven by a one-second timer. initData reads the added
 * categories from the category content provider. initViewPager then builds an index fragment for
 * the first category and a goods fragment for each other one, opens the page matching the parent
 * MainActivity's mCategoryId, and reports category views to the statistics handler. The runnable
 * is first posted five seconds after onCreate; it loads the last stored message once, marks it
 * shown, and hides the banner after a countdown, and onDestroy removes it. Pressing back twice
 * within 2.5 seconds exits the application.
 */
package com.tortemex.shopping.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.BasePageAdapter;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.domain.Category;
import com.tortemex.shopping.ui.domain.Message;
import com.tortemex.shopping.ui.fragment.CategoryGoodsFragment;
import com.tortemex.shopping.ui.fragment.IndexFragment;
import com.tortemex.shopping.util.SharedPreferenceUtil;
import com.tortemex.shopping.widget.MessageView;
import com.tortemex.shopping.widget.indicator.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Tab1Activity extends FragmentActivity implements View.OnClickListener{
	
	public ViewPager mViewPager;
	private BasePageAdapter mBasePageAdapter;
	private PageIndicator mIndicator; 
    private  long exitTime = 0;
    private ArrayList<Category> categories;
    private List<Object> categoryList;
    /**
     * initData looks these columns up by name with getColumnIndex, so their order here does not
     * matter.
     */
    private String[] categoryProjection = new String[]{
            "_id",
            "categoryName",
            "categoryUrl",
            "editable",
            "alreadyAdd",
            "type",
            "categoryId"
    };
    /**
     * initMessageView reads these columns by name, so their order here does not matter.
     */
    private String[] messageProjection = new String[]{
            "_id",
            "id",
            "title",
            "url",
            "channel_id",
            "add_time",
            "show_time",
            "has_show",
            "type",
            "categoryId"
	};
    private Message message;
    private MessageView mMessageView;
    private Handler mHandler = new Handler();
    /**
     * firstShow limits initMessageView to the first tick, and count is the number of ticks left
     * before hiding. The first tick comes five seconds after onCreate and takes count to 29; tick
     * 31 takes it to -1 about 35 seconds after onCreate and hides the banner.
     */
    private boolean firstShow=true;
    int count=30;
    // ticks every second: shows the latest message once, then hides it after the countdown
    Runnable runnable=new Runnable(){
        @Override
        public void run(){
            // Reposting first keeps the one-second tick going whatever the rest of the body does,
            // until onDestroy removes it. After the countdown, every tick hides the view again.
            mHandler.postDelayed(this, 1000);
            if(firstShow){
                initMessageView();
            }
            firstShow=false;
            count--;
            if(count<0){
                mMessageView.startAnimation(AnimationUtils.loadAnimation(Tab1Activity.this, R.anim.zoom_exit));
                mMessageView.setVisibility(View.GONE);
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShoppingApplication.getInstance().addActivity(this);
		setContentView(R.layout.tab1_activity);
		mViewPager=(ViewPager) findViewById(R.id.above_pager);
		mIndicator=(PageIndicator) findViewById(R.id.above_indicator);
        mMessageView=(MessageView) findViewById(R.id.messageView);
		
		initViewPager();
        // The first tick is delayed five seconds; after that the runnable reposts itself every
        // second.
        mHandler.postDelayed(runnable, 5000);
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    private void initMessageView(){
        
        Cursor cursor = managedQuery(Shopping.MESSAGE_TABLE.CONTENT_URI, messageProjection, null,null, null);
        // moveToLast picks the final row in the provider's order; a null or empty cursor leaves
        // the banner as it is and marks nothing.
        if(cursor!=null&&cursor.moveToLast()){
            String id=cursor.getString(cursor.getColumnIndex("id"));
            String title=cursor.getString(cursor.getColumnIndex("title"));
            String url=cursor.getString(cursor.getColumnIndex("url"));
            String channel_id=cursor.getString(cursor.getColumnIndex("channel_id"));
            String add_time=cursor.getString(cursor.getColumnIndex("add_time"));
            String show_time=cursor.getString(cursor.getColumnIndex("show_time"));
            String has_show=cursor.getString(cursor.getColumnIndex("has_show"));
            String type=cursor.getString(cursor.getColumnIndex("type"));
            String categoryId=cursor.getString(cursor.getColumnIndex("categoryId"));
            message=new Message();
            message.setAdd_time(add_time);
            message.setChannel_id(channel_id);
            message.setHas_show(has_show);
            message.setId(id);
            message.setShow_time(show_time);
            message.setTitle(title);
            message.setUrl(url);
            message.setCategoryId(categoryId);
            message.setType(type);
            mMessageView.setDefault(message);
            if(message!=null){
                ContentValues values = new ContentValues();
                values.put("has_show", "1");
                // Sets has_show to 1 for the shown message. The selection "?=id" binds the message
                // id as a value compared with the id column, which matches the same rows as id=?.
                getContentResolver().update(Shopping.MESSAGE_TABLE.CONTENT_URI, values, "?=id", new String[]{String.valueOf(message.getId())});
            }
            
        }
    }
	private void initViewPager(){
	    mBasePageAdapter=new BasePageAdapter(this);
	    // ViewPager raises any limit below 1 to its default of 1, so neighbouring pages are still
	    // kept.
	    mViewPager.setOffscreenPageLimit(0);
	    mViewPager.setAdapter(mBasePageAdapter);
	    
	    
        mIndicator.setViewPager(mViewPager);
        MobclickAgent.updateOnlineConfig(this);
        // The online parameter "showcate" shows the edit-category control only when it equals "1";
        // any other value, or none, hides it.
        String showCate=MobclickAgent.getConfigParams(Tab1Activity.this, "showcate");
        if("1".equals(showCate)){
            mIndicator.setShowEditCategory(true);
        }else{
            mIndicator.setShowEditCategory(false);
        }
        
        categories=new ArrayList<Category>();
        categoryList = new ArrayList<Object>();
        // This activity must run with a MainActivity as its parent; mCategoryId chooses which page
        // opens.
        String categoryId=((MainActivity)getParent()).mCategoryId;
        int position=0;
        // At least one added category is needed, because the statistics call below reads element
        // 0.
        categories=initData();
        for (int i = 0; i < categories.size(); i++) {
        	// The first added category always gets an IndexFragment and is never compared with
        	// categoryId, so it opens only by default.
        	if(i==0){
        	    Category category = categories.get(i);
        		IndexFragment fragment = new IndexFragment(category.getCategoryId());
        		categoryList.add(fragment);
        	}else{
        	    Category category = categories.get(i);
        		CategoryGoodsFragment fragment = new CategoryGoodsFragment(category.getCategoryId());
        		String cateId=""+category.getCategoryId();
        		// Example: categoryId "12" with category ids 1, 5 and 12 gives position 2; with no
        		// match, position stays 0.
        		if(cateId.equals(categoryId)){
        		    position=i;
        		}
        		categoryList.add(fragment);
        	}
		}
        mBasePageAdapter.addFragment(categories, categoryList);
        mViewPager.setVisibility(View.VISIBLE);
        mBasePageAdapter.notifyDataSetChanged();
        
        
        if(!TextUtils.isEmpty(categoryId)){
            mViewPager.setCurrentItem(position);
            mIndicator.setCurrentItem(position);
        }else{
            mViewPager.setCurrentItem(0);
            mIndicator.setCurrentItem(0);
        }
        mIndicator.notifyDataSetChanged();
        
        String uid = SharedPreferenceUtil.getInstance(this).getStringValue("uid", "");
        // Reports the first category as viewed on open; the callbacks are empty, so a failure is
        // ignored.
        StatisticsDataHandler.getInstance().publishTypeClickTask(uid,"", ""+categories.get(0).getCategoryId(),new IDataHandler() {
            
            @Override
            public void loadSuccess(Object data) {
                
            }
            
            @Override
            public void loadFail(Object data) {
                
            }
        });

        // onPageSelected reports the category at the selected index, which lines up with
        // categories because the fragments were added in the same order.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(final int position) {
                String uid = SharedPreferenceUtil.getInstance(Tab1Activity.this).getStringValue("uid", "");
                StatisticsDataHandler.getInstance().publishTypeClickTask(uid,"", ""+categories.get(position).getCategoryId(),new IDataHandler() {
                    
                    @Override
                    public void loadSuccess(Object data) {
                        
                    }
                    
                    @Override
                    public void loadFail(Object data) {
                        
                    }
                });
                
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
	    
	}
	
	private ArrayList<Category> initData(){
	    ArrayList<Category> categories=new ArrayList<Category>();
	    Cursor c = managedQuery(Shopping.Category_Table.CONTENT_URI, categoryProjection,null,null, null);
        // A null or empty cursor yields an empty list.
        if(c!=null&&c.moveToFirst()){
            String categoryName,categoryUrl;
            int editable,alreadyAdd;
            int type,categoryId;
            do{
            categoryName=c.getString(c.getColumnIndex("categoryName"));
            categoryUrl=c.getString(c.getColumnIndex("categoryUrl"));
            editable = c.getInt(c.getColumnIndex("editable"));
            alreadyAdd = c.getInt(c.getColumnIndex("alreadyAdd"));
            type = c.getInt(c.getColumnIndex("type"));
            categoryId = c.getInt(c.getColumnIndex("categoryId"));
            // Only rows with alreadyAdd equal to 1 become pages, kept in cursor order.
            if(alreadyAdd==1){
                Category tempCategory=new Category();
                tempCategory.setCategoryName(categoryName);
                tempCategory.setCategoryUrl(categoryUrl);
                tempCategory.setEditable(editable);
                tempCategory.setAlreadyAdd(alreadyAdd);
                tempCategory.setType(type);
                tempCategory.setCategoryId(categoryId);
                categories.add(tempCategory);
            }
            }while(c.moveToNext());
        }
        return categories;
	}


	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private boolean isEqual(ArrayList<Category> cate1,ArrayList<Category> cate2){
	    // Two null or two empty lists count as unequal. Otherwise the lists must have the same
	    // size, with elements equal by equals in the same order.
	    if(cate1==null||cate2==null){
	        return false;
	    }
	    if(cate1.size()==0||cate2.size()==0){
            return false;
        }
	    if(cate1.size()==cate2.size()){
	        for (int i = 0; i < cate1.size(); i++) {
	            if(!cate1.get(i).equals(cate2.get(i))){
	                return false;
	            };
	        }
	        return true;
	    }else{
	        return false;
	    }
	}
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key-down is always consumed here, so the default back handling never runs for
        // it; other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitSystem();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    protected void exitSystem() {

        // Example: a press at time t shows the toast and stores t; a press at t+1800 ms exits,
        // while one at t+3000 ms only shows the toast again. The first press always toasts because
        // exitTime starts at 0.
        if (System.currentTimeMillis() - exitTime > 2500) {
            Toast.makeText(getApplicationContext(), "再按一次退出去逛街", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Before finishing, this starts MyService and calls exit on the ShoppingApplication
            // instance this activity registered with in onCreate.
            Intent intent = new Intent(this,MyService.class);
            startService(intent);
            ShoppingApplication.getInstance().exit();
            finish();
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops the shared ImageLoader while the activity is paused.
        ImageLoader.getInstance().stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Needed because the runnable reposts itself every second; without this it would keep
        // running and touching the banner after the activity is gone.
        mHandler.removeCallbacks(runnable);
    }
    
}
