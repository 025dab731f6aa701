package com.zensaro.parents.start;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/*
 * Host side: the platform posts a service's foreground notification only for a non-zero id (startForeground
 * with id 0 leaves the service in the background and posts nothing); Robolectric posts it whatever the id, so
 * TaskService's startForeground(0, ...) would replace the app's own notification 0 (UpdateService's download).
 */
@Implements(Service.class)
public class ForegroundService extends ShadowService {

	@Implementation
	protected void startForeground(int id, Notification notification) throws Exception {
		if (id != 0)
			super.startForeground(id, notification);
	}
}
