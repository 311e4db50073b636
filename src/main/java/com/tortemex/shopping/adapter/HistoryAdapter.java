/*
 * Lists search-history words, inflating one row per word and reusing rows through a ViewHolder
 * kept in the row's tag. The adapter only displays: setData swaps the backing list, and the single
 * listener given to setOnClickListener is attached to every delete button, which carries its row
 * position in its own tag.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortemex.shopping.R;

import java.util.ArrayList;

/**
 * 搜索历史：每行一个关键词和一个删除按钮。删除按钮的tag是该行的位置，点击交给setOnClickListener的监听。
 */
public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mHistoryList;
	private View.OnClickListener mListener;

	public HistoryAdapter(Context c) {
		mContext = c;
		mHistoryList = new ArrayList<String>();
	}

	public void setData(ArrayList<String> list) {
		// Keeps the caller's list rather than a copy, so later edits to that list are what
		// getCount and getView read; null makes getCount throw.
		mHistoryList = list;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		// Only rows bound after this call get the new listener; rows already on screen keep the
		// old one until they are rebound.
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);
			vh.wordTextView = (TextView) convertView.findViewById(R.id.historyTextView);
			vh.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.wordTextView.setText(mHistoryList.get(position));
		// 每次绑定都重设tag，复用的行指向当前位置
		vh.deleteBtn.setTag(position);
		vh.deleteBtn.setOnClickListener(mListener);
		return convertView;
	}

	class ViewHolder {
		public TextView wordTextView;
		public Button deleteBtn;
	}
}
