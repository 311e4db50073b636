/*
 * Lets the user manage the categories stored in Shopping.Category_Table. Rows with editable 0 fill
 * a fixed list. Rows with editable 1 fill a drag-and-drop list, where a row's editCategoryBtn
 * flips its alreadyAdd flag in the provider and the list is reloaded. On entry the activity
 * records which categories are added. On the back button or back key it reads them again and
 * either just finishes or restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP when the two differ.
 * Dragging and removing only change the adapter's list in memory, so they do not affect that
 * comparison.
 */
package com.tortemex.shopping.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.ConstantCategoryAdapter;
import com.tortemex.shopping.adapter.EditCategoryAdapter;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.ui.domain.Category;
import com.tortemex.shopping.widget.DraggableListView;

import java.util.ArrayList;

public class EditCategory extends BaseActivity{

	private Button mBackBtn;
	
	// 不可编辑的频道
	private ArrayList<Category> mConstantCategories;

	// 可编辑的频道
	private ArrayList<Category> mDragCategories;

	private ConstantCategoryAdapter mConstantAdapter;

	private EditCategoryAdapter mDragAdapter;

	private ListView mConstantListView;

	private DraggableListView mDragAndDropListView;
	
	/**
	 * Added categories as read in onCreate. On leaving, a fresh read is compared with this to
	 * decide whether MainActivity is started again.
	 */
	private ArrayList<Category> originalCategory;

	/**
	 * Both initData methods look up each of these columns by name, so every column they read must
	 * be listed here, or getColumnIndex returns -1 for it.
	 */
	private String[] categoryProjection = { "_id", "categoryName", "categoryUrl", "editable", "alreadyAdd", "type",
			"categoryId" };

	/**
	 * Moves the dragged item inside the adapter only. Removing first shifts the later items, so
	 * moving from 1 to 3 on [A,B,C,D] gives [A,C,D,B]. Nothing is written to the provider.
	 */
	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			Category item = mDragAdapter.getItem(from);
			mDragAdapter.remove(item);
			mDragAdapter.insert(item, to);
		}
	};

	/**
	 * Takes the item out of the adapter only; the provider row keeps its alreadyAdd value.
	 */
	private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
		@Override
		public void remove(int which) {
			mDragAdapter.remove(mDragAdapter.getItem(which));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_category_activity);
		
		// Read before any toggling so that the back handling has a starting point to compare
		// against.
		originalCategory = initData();
		
		mBackBtn = (Button) findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(this);
		mConstantListView = (ListView) findViewById(R.id.constantListView);
		mDragAndDropListView = (DraggableListView) findViewById(R.id.categoryListView);

		// editable 0 rows go to the fixed list and editable 1 rows to the draggable one; in each
		// list the added categories come first.
		mConstantCategories = initData(0);
		mDragCategories = initData(0x01);
		mConstantAdapter = new ConstantCategoryAdapter(this);
		mDragAdapter = new EditCategoryAdapter(this);
		mDragAdapter.setData(mDragCategories);
		mDragAndDropListView.setAdapter(mDragAdapter);
		mDragAndDropListView.setDropListener(onDrop);
		mDragAndDropListView.setRemoveListener(onRemove);
		// The adapter sends its row buttons to onClick below, which reads the Category from the
		// clicked view's tag.
		mDragAdapter.setOnClickListener(EditCategory.this);
		mConstantAdapter.setData(mConstantCategories);
		mConstantListView.setAdapter(mConstantAdapter);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			ArrayList<Category> temp = initData();
			// If the set of added categories is unchanged, the screen just closes without
			// restarting MainActivity.
			if(isEqual(temp, originalCategory)){
				finish();
				break;
			}else{
				// 频道有变动，回到主界面重新加载
				Intent intent = new Intent(EditCategory.this,
						MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity in the task
				// instead of stacking a new one on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			}
		case R.id.editCategoryBtn:
			Category category = (Category) v.getTag();
			// A button without a Category tag is ignored.
			if (category != null) {
				int alreadyAdd = category.getAlreadyAdd();
				// Toggles the flag between 0 and 1; any value other than 0 counts as added and is
				// set to 0.
				if (alreadyAdd == 0) {
					ContentValues values = new ContentValues();
					values.put("alreadyAdd", 1);
					// The selection reads, for example, "12=categoryId", so every row whose
					// categoryId column equals 12 is updated.
					this.getContentResolver().update(Shopping.Category_Table.CONTENT_URI, values,
							category.getCategoryId() + "=" + "categoryId", null);
					category.setAlreadyAdd(1);
				} else {
					ContentValues values = new ContentValues();
					values.put("alreadyAdd", 0);
					this.getContentResolver().update(Shopping.Category_Table.CONTENT_URI, values,
							category.getCategoryId() + "=" + "categoryId", null);
					category.setAlreadyAdd(0);
				}
				// The list is reloaded from the provider rather than patched, so a toggled
				// category moves into or out of the added-first block, and any drag order made so
				// far is replaced.
				mDragCategories = initData(0x01);
				mDragAdapter.setData(mDragCategories);
				mDragAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key's down event is handled here. It runs the same logic as the back
		// button and returns true to consume the event; other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ArrayList<Category> temp = initData();
			if(isEqual(temp, originalCategory)){
				finish();
			}else{
				Intent intent = new Intent(EditCategory.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			
			ret = true;
		}else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	// 已添加的频道排在前面
	private ArrayList<Category> initData(int editAble) {
		// Queries the rows whose editable column equals editAble (the selection is "editable=1"
		// for 1). Rows with alreadyAdd 1 come first, then all the others, each group in cursor
		// order. A null or empty cursor gives an empty list. The cursor comes from managedQuery,
		// so the activity manages it and it is not closed here.
		ArrayList<Category> categories = new ArrayList<Category>();

		ArrayList<Category> tempCategories1 = new ArrayList<Category>();
		ArrayList<Category> tempCategories2 = new ArrayList<Category>();
		Cursor cursor = this.managedQuery(Shopping.Category_Table.CONTENT_URI, categoryProjection,
				"editable"+"="+editAble, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return categories;
		}
		do {
			String categoryName = cursor.getString(cursor
					.getColumnIndex("categoryName"));
			String categoryUrl = cursor.getString(cursor
					.getColumnIndex("categoryUrl"));
			int editable = cursor.getInt(cursor
					.getColumnIndex("editable"));
			int alreadyAdd = cursor.getInt(cursor
					.getColumnIndex("alreadyAdd"));
			int type =  cursor.getInt(cursor
					.getColumnIndex("type"));
			int categoryId = cursor.getInt(cursor
					.getColumnIndex("categoryId"));
					Category tempCategory = new Category();
					tempCategory.setCategoryName(categoryName);
					tempCategory.setCategoryUrl(categoryUrl);
					tempCategory.setEditable(editable);
					tempCategory.setAlreadyAdd(alreadyAdd);
					tempCategory.setType(type);
					tempCategory.setCategoryId(categoryId);
					// Any alreadyAdd value other than 1, including 0, goes into the second group.
					if (alreadyAdd == 1) {
						tempCategories1.add(tempCategory);
					} else
						tempCategories2.add(tempCategory);
		} while (cursor.moveToNext());
		categories.addAll(tempCategories1);
		categories.addAll(tempCategories2);
		return categories;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Returns true only when both lists are non-null, non-empty and the same length, and
	 * Category.equals holds for each pair in order. Two empty lists count as different, so if
	 * there were no added categories on entry and none on exit, leaving still restarts
	 * MainActivity.
	 */
	private boolean isEqual(ArrayList<Category> cate1,ArrayList<Category> cate2){
		Category tempCategory1;
		Category tempCategory2;
		
		if(cate1 == null || cate2 == null){
			return false;
		}
		if(cate1.size() == 0 || cate2.size() == 0){
			return false;
		}
		
		if(cate1.size()==cate2.size()){
			int len = cate1.size();
			for(int i=0;i<len;i++){
				tempCategory1 = cate1.get(i);
				tempCategory2 = cate2.get(i);
				if(!tempCategory1.equals(tempCategory2)){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	// 所有已添加的频道
	private ArrayList<Category> initData() {
		// Fetches every row and keeps, in cursor order, only those whose alreadyAdd is exactly 1,
		// whatever their editable value. The result is empty when the cursor is null or has no
		// rows.
		ArrayList<Category> categories = new ArrayList<Category>();

		Cursor c = this.managedQuery(Shopping.Category_Table.CONTENT_URI, categoryProjection,
				null, null, null);
		if (c == null || !c.moveToFirst()) {
			return categories;
		}
		do {
			String categoryName = c.getString(c
					.getColumnIndex("categoryName"));
			String categoryUrl = c.getString(c
					.getColumnIndex("categoryUrl"));
			int editable = c.getInt(c
					.getColumnIndex("editable"));
			int alreadyAdd = c.getInt(c
					.getColumnIndex("alreadyAdd"));
			int type =  c.getInt(c
					.getColumnIndex("type"));
			int categoryId = c.getInt(c
					.getColumnIndex("categoryId"));
			if(alreadyAdd == 1){
				Category tempCategory = new Category();
				tempCategory.setCategoryName(categoryName);
				tempCategory.setCategoryUrl(categoryUrl);
				tempCategory.setEditable(editable);
				tempCategory.setAlreadyAdd(alreadyAdd);
				tempCategory.setType(type);
				tempCategory.setCategoryId(categoryId);
				categories.add(tempCategory);
			}
		} while (c.moveToNext());
		return categories;
	}
}
