/*
 * Shows every category with its name, its image and an add or delete button, and lets callers
 * reorder rows. The rows live in mCategories, which setData replaces and which remove and insert
 * edit directly before calling notifyDataSetChanged. getView chooses the button background from
 * getAlreadyAdd and hides the button when getEditable is 0. It also tags the button with the row's
 * Category, so the one shared click listener can tell which row was tapped.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.domain.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @description 编辑分类适配器，展示当前有哪些分类
 */
public class EditCategoryAdapter extends ArrayAdapter<Category> {
    private Context mContext;
    private ArrayList<Category> mCategories;
    private View.OnClickListener mOnClickListener;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public EditCategoryAdapter(Context context) {
        super(context, R.layout.edit_category_item);
        mContext = context;
        mCategories = new ArrayList<Category>();
        mImageLoader = ImageLoader.getInstance();
        // cate_default is shown both while an image loads and when a category has no image URL.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .showStubImage(R.drawable.cate_default)
                .showImageForEmptyUri(R.drawable.cate_default)
                .build();
    }

    /**
     * Keeps the caller's list by reference, so remove and insert below change that same list. No
     * refresh happens here.
     */
    public void setData(ArrayList<Category> categories) {
        mCategories = categories;
    }

    public void setOnClickListener(View.OnClickListener click) {
        mOnClickListener = click;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategories.get(position);
    }

    /**
     * Drag and remove act on the rows this adapter shows, not on ArrayAdapter's own list.
     */
    @Override
    public void remove(Category object) {
        mCategories.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public void insert(Category object, int index) {
        // index must lie between 0 and the list size inclusive, or ArrayList.add throws
        // IndexOutOfBoundsException.
        mCategories.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edit_category_item, null);
            vh.categoryNameTextView = (TextView) convertView.findViewById(R.id.categoryNameTextView);
            vh.editCategoryBtn = (Button) convertView.findViewById(R.id.editCategoryBtn);
            vh.sortCategoryImg = (ImageView) convertView.findViewById(R.id.sortCategoryImg);
            vh.cateImg = (ImageView) convertView.findViewById(R.id.cateImageView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Category c = mCategories.get(position);
       
        vh.categoryNameTextView.setText(c.getCategoryName());
        mImageLoader.displayImage(c.getCategoryUrl(), vh.cateImg,mOptions);
        // Any value other than 0, such as 1, counts as already added and gets the delete
        // background.
        if (c.getAlreadyAdd() == 0)//未添加的分类
        {
            vh.editCategoryBtn.setBackgroundResource(R.drawable.add_btn);
        } else {
            vh.editCategoryBtn.setBackgroundResource(R.drawable.del_btn);
        }
        // An editable value of 0 hides the button, so that category can be neither added nor
        // deleted from this row.
        if(c.getEditable()==0)
        {
        	vh.editCategoryBtn.setVisibility(View.GONE);
        }
        else
        {
        	vh.editCategoryBtn.setVisibility(View.VISIBLE);
        }

        // Set on every bind because a recycled view would otherwise keep the previous row's
        // Category as its tag.
        vh.editCategoryBtn.setOnClickListener(mOnClickListener);
        vh.editCategoryBtn.setTag(c);
        return convertView;
    }

    public class ViewHolder {
        public TextView categoryNameTextView;

        public Button editCategoryBtn;

        public ImageView sortCategoryImg;

        public ImageView cateImg;
    }

}
