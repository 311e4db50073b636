/*
 * Lists stored messages from the message content provider and opens the one the user taps.
 * onCreate loads every row through initData into messageList and hands that same list to the
 * MessageAdapter. The item click handler indexes that list by position, so the list and the
 * adapter must stay in step. A tap on a type "1" message opens an album list for its category, and
 * any other message opens its URL in a web view. Both paths report a banner click before starting
 * the screen.
 */
package com.tortemex.shopping.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.adapter.MessageAdapter;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.domain.Message;
import com.tortemex.shopping.util.SharedPreferenceUtil;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBackBtn;
	private ListView mListView;
	private MessageAdapter mAdapter;
	private ArrayList<Message> messageList;
	/**
	 * Column names read by initData; each one it looks up must be listed here, or getColumnIndex
	 * returns -1.
	 */
	private String[] messageProjection = { "_id",
			"id", "title",
			"url", "channel_id",
			"add_time",
			"show_time",
			"has_show",
			"type",
			"categoryId" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		mBackBtn = (Button) findViewById(R.id.backBtn);
		mListView = (ListView) findViewById(R.id.messageListView);
		mBackBtn.setOnClickListener(this);
		messageList = new ArrayList<Message>();
		messageList = initData();
		mAdapter = new MessageAdapter(this);
		mAdapter.setData(messageList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// position maps straight into messageList because it is the list given to the
				// adapter.
				Message msg = messageList.get(position);
				// Type "1" routes to the album list by category id; every other type, including
				// null, falls to the URL branch.
				if (msg.getType() != null && "1".equals(msg.getType())) {
					Intent intent = new Intent(MessageCenterActivity.this,
							AlbumListActivity.class);
					intent.putExtra("categoryid", msg.getCategoryId());
					intent.putExtra("title", msg.getTitle());
					intent.putExtra("from", "message");
					// The uid comes from shared preferences and is an empty string when none is
					// stored.
					String uid = SharedPreferenceUtil.getInstance(
							MessageCenterActivity.this).getStringValue("uid",
							"");
					// The click is reported with empty callbacks, so its outcome is ignored and
					// the screen opens whether or not the report succeeds.
					StatisticsDataHandler.getInstance().publishBannerClickTask(
							uid, msg.getUrl(), msg.getCategoryId(),
							new IDataHandler() {
								
								@Override
								public void loadSuccess(Object data) {
									
								}
								
								@Override
								public void loadFail(Object data) {
									
								}
							});
					startActivity(intent);
				} else {
					// A message that is not type "1" and has no URL does nothing when tapped.
					if (!TextUtils.isEmpty(msg.getUrl())) {
						Intent intent = new Intent(MessageCenterActivity.this,
								WebviewActivity.class);
						intent.putExtra("path", msg.getUrl());
						intent.putExtra("title", msg.getTitle());
						intent.putExtra("from", "message");
						String uid = SharedPreferenceUtil.getInstance(
								MessageCenterActivity.this).getStringValue(
								"uid", "");
						StatisticsDataHandler.getInstance()
								.publishBannerClickTask(uid, msg.getUrl(),
										msg.getCategoryId(), new IDataHandler() {
											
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

			}

		});
	}

	/**
	 * Reads every row of the message table in the provider's default order, since no selection or
	 * sort order is given, and copies each column into a Message. managedQuery leaves the cursor
	 * for the activity to manage. A null cursor or an empty table yields an empty list.
	 */
	private ArrayList<Message> initData() {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor cursor = managedQuery(Shopping.MESSAGE_TABLE.CONTENT_URI,
				messageProjection, null, null, null);
		// moveToFirst is false for an empty result, so the do-while body runs only when at least
		// one row exists.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor
						.getColumnIndex("id"));
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String url = cursor.getString(cursor
						.getColumnIndex("url"));
				String channel_id = cursor
						.getString(cursor
								.getColumnIndex("channel_id"));
				String add_time = cursor
						.getString(cursor
								.getColumnIndex("add_time"));
				String show_time = cursor
						.getString(cursor
								.getColumnIndex("show_time"));
				String has_show = cursor
						.getString(cursor
								.getColumnIndex("has_show"));

				String type = cursor.getString(cursor
						.getColumnIndex("type"));
				String categoryId = cursor.getString(cursor
						.getColumnIndex("categoryId"));

				Message tempMessage = new Message();
				tempMessage.setAdd_time(add_time);
				tempMessage.setChannel_id(channel_id);
				tempMessage.setHas_show(has_show);
				tempMessage.setId(id);
				tempMessage.setShow_time(show_time);
				tempMessage.setTitle(title);
				tempMessage.setUrl(url);
				tempMessage.setCategoryId(categoryId);
				tempMessage.setType(type);
				messages.add(tempMessage);
			} while (cursor.moveToNext());
		}
		return messages;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}
}
