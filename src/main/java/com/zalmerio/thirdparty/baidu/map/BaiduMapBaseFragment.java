/*
 * Gives map screens two helpers: one moves the map's centre and one finds the child named in the
 * page title and queues a GPS task for that child's watch.
 */
package com.zalmerio.thirdparty.baidu.map;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.R;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the screens with a child's watch on a map: centres the map and asks the watch for its
 * position.
 */
public class BaiduMapBaseFragment extends MyFragmentBase {

	/**
	 * Centres the map on (latitude, longitude); the last two arguments are unused by callers
	 * (null).
	 */
	public void initMap(MapView mapView, double latitude, double longitude, Object arg1, Object arg2) {
		mapView.setCenter(latitude, longitude);
	}

	/**
	 * Asks the watch of the child this page is titled after ("<ChildName>的…", one of ChildArray)
	 * for its position: task 21 with its WatchSN; the screen's refresh(21) tells whether it went.
	 */
	public void markLocation(Activity activity) {
		try {
			String title = "" + ((TextView) getView().findViewById(R.id.title)).getText();
			// No stored ChildArray gives "", which JSONArray rejects; the exception is logged and
			// no task is sent. A missing title view fails the same way.
			JSONArray childArray = new JSONArray(MyUtils.getSharedPreference(activity).getString("ChildArray", ""));
			for (int i = 0; i < childArray.length(); i++) {
				JSONObject child = childArray.getJSONObject(i);
				// The "的" after the name keeps prefixes apart: a title for Anna does not start
				// with "Ann的", so only a child whose full name matches is used.
				if (title.startsWith(child.getString("ChildName") + "的")) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("WatchSN", child.getString("WatchSN"));
					List<ServiceTask> taskList = new ArrayList<ServiceTask>();
					taskList.add(new ServiceTask(ServiceTask.STUDENT_GET_GPS, param));
					TaskService.AddToTaskQuene(false, taskList);
					// Only the first match is queued.
					break;
				}
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}
}
