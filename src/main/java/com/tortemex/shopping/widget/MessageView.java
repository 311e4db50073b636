/*
 * Shows a message banner with a blinking speaker icon and the message title: setDefault binds a
 * Message and shows it with an animation only when it has not been seen, tapping the title marks
 * it seen and opens its target, and the close button marks it seen and hides the banner. The blink
 * runnable is scheduled in the constructor and cancelled in onDetachedFromWindow.
 */
package com.tortemex.shopping.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.shopping.R;
import com.tortemex.shopping.database.Shopping;
import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.ui.AlbumListActivity;
import com.tortemex.shopping.ui.MessageCenterActivity;
import com.tortemex.shopping.ui.WebviewActivity;
import com.tortemex.shopping.ui.domain.Message;
import com.tortemex.shopping.util.SharedPreferenceUtil;

public class MessageView extends LinearLayout implements View.OnClickListener{

	private Context mCtx;
	private ImageView mLabaImageView;
	private TextView mDescTextView;
	private Button mCloseBtn;
	private Message msg;
	private int count = 0;
	
	/**
	 * The Handler is bound to the constructing thread's looper, so the blink runnable runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	
	Runnable runnable = new Runnable() {
	
		@Override
		public void run() {
			// 喇叭图标每400毫秒切换一次
			handler.postDelayed(this, 400);
			// Even counts show lb_on and odd counts show lb_off, so the icon alternates on each
			// run.
			if(count%2==0)
			{
				mLabaImageView.setImageResource(R.drawable.lb_on);
			}else
			{
				mLabaImageView.setImageResource(R.drawable.lb_off);
			}
			count++;
		}
	};
	
	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCtx = context;
		LayoutInflater.from(context).inflate(R.layout.message_container, this, true);
		mLabaImageView = (ImageView)findViewById(R.id.lbImageView);
		mDescTextView = (TextView)findViewById(R.id.descTextView);
		mCloseBtn = (Button)findViewById(R.id.closeBtn);
		mDescTextView.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		
		// The first icon swap happens 400 ms after construction. The swaps stop when the view is
		// detached.
		handler.postDelayed(runnable, 400);//400毫秒后执行runnable
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(runnable);
	}

	public void setDefault(Message msg)
	{
		this.msg = msg;
		// msg must be non-null; only a has_show of "0" counts as unseen, and any other value,
		// including null, hides the banner.
		if("0".equals(msg.getHas_show()))
		{
			//出现动画
			Animation ani = AnimationUtils.loadAnimation(mCtx,R.anim.my_scale_action); 
			this.startAnimation(ani);
			this.setVisibility(View.VISIBLE);
		}else
		{
			this.setVisibility(View.GONE);
		}
		// The title is set even when the banner is hidden.
		mDescTextView.setText(msg.getTitle());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.descTextView:
				if(msg!=null)
				{
					// Marks the message seen by writing has_show=1 through the content resolver,
					// with the message id as the selection argument, before any navigation.
					ContentValues cv = new ContentValues();
	                cv.put("has_show", "1");// 1表示已经查看
	                mCtx.getContentResolver().update(Shopping.MESSAGE_TABLE.CONTENT_URI, cv, "?=id",
	                		new String[] { String.valueOf(msg.getId()) });
	                // Type "1" opens the album list by category; any other type opens the web view
	                // when a URL is present, and otherwise opens the message center.
	                if(msg.getType()!=null && "1".equals(msg.getType()))//1 专辑类型
					{
						Intent intent = new Intent(mCtx, AlbumListActivity.class);
						intent.putExtra("categoryid", msg.getCategoryId());
						intent.putExtra("title", msg.getTitle());
						intent.putExtra("from", "message");
						String uid = SharedPreferenceUtil
								.getInstance(mCtx  ).getStringValue(
										"uid", "");
						// The click statistics call passes the uid read with an empty default and
						// ignores its result through empty callbacks; it is not sent on the
						// message center path.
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
						mCtx.startActivity(intent);
					}else
					{
						if(TextUtils.isEmpty(msg.getUrl()))
						{
							//跳转消息中心
							Intent myIntent = new Intent(mCtx, MessageCenterActivity.class);
							mCtx.startActivity(myIntent);
						}else
						{
							//跳转浏览器
							Intent intent = new Intent(mCtx, WebviewActivity.class);
							intent.putExtra("path", msg.getUrl());
							intent.putExtra("title", msg.getTitle());
							intent.putExtra("from", "message");
							String uid = SharedPreferenceUtil
									.getInstance(mCtx  ).getStringValue(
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
							mCtx.startActivity(intent);
						}
					}
					// The banner hides after a tap only when a message is bound; with none bound,
					// the tap does nothing.
					this.setVisibility(View.GONE);
				}
				break;
			case R.id.closeBtn:
				// Close hides the banner even with no message bound, but writes has_show only when
				// one is bound.
				this.setVisibility(View.GONE);
				if(msg!=null)
				{
					ContentValues cv = new ContentValues();
	                cv.put("has_show", "1");// 1表示已经查看
	                mCtx.getContentResolver().update(Shopping.MESSAGE_TABLE.CONTENT_URI, cv, "?=id",
	                		new String[] { String.valueOf(msg.getId()) });
				}
				break;
		}
	}
}
