/*
 * Inflates the shared goods-list layout and binds its load-state box, no-result layout, pull-down
 * list and refresh button into protected fields. Subclasses call super.onCreateView first and then
 * wire listeners on those fields before returning view. The class also holds the message codes
 * that subclass handlers switch on.
 */
package com.tortemex.shopping.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.widget.LoadStateView;
import com.tortemex.shopping.widget.PullDownView;

public abstract class BaseListFragment extends Fragment {
	protected LoadStateView mLoadStateView;
	protected FrameLayout mNoResultLayout;
	protected PullDownView mPullDownView;
	protected ListView mListView;
	protected Button mRefreshBtn;
	protected View view;
	
	protected static final int LOAD_SUCCESS = 1;
	protected static final int LOAD_FAIL = 2;
	public static final int LOAD_NEXT_PAGE = 3;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.category_goods, null);
		mLoadStateView = (LoadStateView) view.findViewById(R.id.downloadStatusBox);
		mNoResultLayout = (FrameLayout) view.findViewById(R.id.noResultLayout);
		mPullDownView = (PullDownView) view.findViewById(R.id.fall_listview);
		mRefreshBtn = (Button) view.findViewById(R.id.refreshBtn);
		// The ListView comes from inside the PullDownView rather than from the layout, so
		// mPullDownView must be bound before this line.
		mListView = mPullDownView.getListView();
		return view;
	}
}
