/*
 * Keeps TaskService alive from inside PushService: once run, it wakes every 90 ms and, if
 * TaskService is not found running, starts it using the PushService as the Context. Of the
 * constructor's four arguments only the PushService is kept.
 */
package com.zensaro.parents.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.utils.Utils;

public class MessageThread implements Runnable
{
	/**
	 * 标记服务是否存活
	 */
	private boolean isGettingMsg = false;

	public MessageThread(Notification messageNotification, NotificationManager messageNotificationManager, PushService msgService, PendingIntent messagePendingIntent)
	{
		this.msgService = msgService;
	}

	@Override
	public void run()
	{
		isGettingMsg = true;
		while (isGettingMsg)
		{
			try
			{
				// The sleep comes before the check, so the first check happens 90 ms after run
				// starts; an interrupt is only logged and the loop carries on while the flag is
				// true.
				Thread.sleep(90);

				if (!Utils.isServiceRunning(msgService, "com.zensaro.parents.service.TaskService")){
					msgService.startService(new Intent(msgService, TaskService.class));
				}
			} catch (InterruptedException e)
			{
				MyExceptionHelper.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Serves both as the Context for the running-service lookup and as the starter of TaskService;
	 * set only by the constructor.
	 */
	private PushService msgService;


}
