/*
 * Turns a JPush custom-message broadcast into a system notification. Tapping the notification
 * opens a screen chosen by the message's content type. The push title becomes the notification
 * text, and the message body is passed as an extra to the target activity. Every notification uses
 * one fixed ID, so a new push replaces the one already shown.
 */
package com.tortemex.shopping.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tortemex.shopping.R;
import com.tortemex.shopping.ui.AlbumListActivity;
import com.tortemex.shopping.ui.MainActivity;
import com.tortemex.shopping.ui.WebviewActivity;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only custom-message broadcasts are handled; any other action posts nothing.
		if (intent.getAction().equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
			Bundle bundle = intent.getExtras();
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String contentCode = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The title serves as the ticker text here and again as the content text set further
			// down.
			Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			// Assigned rather than ORed, so auto-cancel is the only flag; the notification is
			// removed once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			Intent contentIntent = new Intent();
			// The push content type selects the screen opened from the notification
			if(!TextUtils.isEmpty(type)){
				// The message body means different things per type: a category id for "0" and "2",
				// a page path for "1", and nothing for "3".
				if("0".equals(type)){
					contentIntent.setClass(context, AlbumListActivity.class);
					contentIntent.putExtra("categoryid", contentCode);
					contentIntent.putExtra("type", type);
				}else if("1".equals(type)){
					contentIntent.setClass(context, WebviewActivity.class);
					contentIntent.putExtra("path", contentCode);
					contentIntent.putExtra("type", type);
				}else if("2".equals(type)){
					contentIntent.setClass(context, MainActivity.class);
					contentIntent.putExtra("categoryid", contentCode);
				}else if("3".equals(type)){
					contentIntent.setClass(context, MainActivity.class);
				}
				
				// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP
				// reuses an existing instance of the target if one is already in the task.
				contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code is always the same and FLAG_UPDATE_CURRENT is set, so the
				// pending intent's extras are replaced by those of the latest push.
				PendingIntent pIntent = PendingIntent.getActivity(context, R.string.app_name, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, context.getString(R.string.app_name), title, pIntent);
				// The ID matches the request code above and never changes, so each push overwrites
				// the previous notification instead of adding another.
				mNotificationManager.notify(R.string.app_name, notification);
			}
		}
	}
	
}
