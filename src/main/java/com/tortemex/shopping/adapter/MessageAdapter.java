/*
 * Shows messages as rows of a formatted time and a title, colored by the shape of that formatted
 * time. getView converts the raw add time through Utils.getShowTime. It picks black text for both
 * views when the result is exactly 10 characters long, and red text otherwise. setData replaces
 * the list without refreshing the view.
 */
package com.tortemex.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.domain.Message;
import com.tortemex.shopping.util.Utils;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Message> messageList;

	public MessageAdapter(Context c) {
		mContext = c;
		messageList = new ArrayList<Message>();
	}

	public void setData(ArrayList<Message> list) {
		messageList = list;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int poistion) {
		return messageList.get(poistion);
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_item, null);
			vh.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			vh.descTextView = (TextView) convertView
					.findViewById(R.id.descTextView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Message msg = messageList.get(position);
		String time=getShowTime(msg.getAdd_time());
		// Both text views are recolored on every bind, so a recycled row never keeps the previous
		// row's color.
		if(time.length()==10){
			vh.timeTextView.setTextColor(Color.BLACK);
			vh.descTextView.setTextColor(Color.BLACK);
		}
		else{
			vh.timeTextView.setTextColor(Color.RED);
			vh.descTextView.setTextColor(Color.RED);
		}
		vh.timeTextView.setText(time);
		vh.descTextView.setText(msg.getTitle());
		return convertView;
	}

	class ViewHolder {
		public TextView timeTextView;
		public TextView descTextView;
	}
	
	/**
	 * A null or empty time skips Utils.getShowTime and yields "", which has 0 characters and so
	 * gets the red color.
	 */
	private String getShowTime(String res_time){
		return TextUtils.isEmpty(res_time)?"":Utils.getShowTime(res_time);
	}

}
