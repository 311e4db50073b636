// Stand-in for the Umeng feedback SDK. No conversation screen and no feedback service: a plain
// dialog says that the feedback service is not connected here.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		new AlertDialog.Builder(mContext)
				.setTitle("意见反馈")
				.setMessage("反馈服务在此未连接")
				.setPositiveButton("确定", null)
				.show();
	}
}
