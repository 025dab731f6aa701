/*
 * Restarts the app's background services when the "start.msg.service" broadcast arrives:
 * TaskService and PushService are each started only if a running-service lookup by class name does
 * not find them.
 */
package com.zensaro.parents.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmerio.utils.Utils;
import com.zensaro.parents.service.PushService;
import com.zensaro.parents.service.TaskService;

public class HeartBeatBroadCastRecever extends BroadcastReceiver{
	int i = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if("start.msg.service".equals(intent.getAction())){
			// TaskService is looked up by a literal class name, so moving or renaming that class
			// requires updating this string too.
			if (!Utils.isServiceRunning(context, "com.zensaro.parents.service.TaskService")) {
				Intent intent1 = new Intent();
				intent1.setClass(context, TaskService.class);
				context.startService(intent1);
			}
			if(!Utils.isServiceRunning(context, PushService.class.getName())){
				Intent intent2 = new Intent();
				intent2.setClass(context, PushService.class);
				context.startService(intent2);
			}
		}
		
	}

}
