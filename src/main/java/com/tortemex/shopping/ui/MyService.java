/*
 * Sends an exit report for the stored user and start-up id, then stops itself when the report
 * either succeeds or fails. Each start therefore makes one report, and the service does not linger
 * after it.
 */
package com.tortemex.shopping.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortemex.shopping.datahandler.IDataHandler;
import com.tortemex.shopping.datahandler.StatisticsDataHandler;
import com.tortemex.shopping.util.SharedPreferenceUtil;

public class MyService extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	/*
	 * 每次开始Service时调用
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		//退出声明周期时上传推出时间等参数
		String uid = SharedPreferenceUtil.getInstance(MyService.this).getStringValue("uid", "");
		// start_up_id, like uid, is an empty string when nothing is stored.
		String start_up_id = SharedPreferenceUtil.getInstance(MyService.this).getStringValue("start_up_id", "");
		StatisticsDataHandler
		.getInstance()
		.publishExitTask(uid, start_up_id,
				new IDataHandler() {

					@Override
					public void loadSuccess(Object data) {
						MyService.this.stopSelf();
					}

					@Override
					public void loadFail(Object data) {
						MyService.this.stopSelf();
					}
				});
		return super.onStartCommand(intent, flags, startId);
	}
}
