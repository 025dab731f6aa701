package com.zalmerio.thirdparty.baidu.map;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.zalmerio.ui.fragment.MyFragmentBase;

/**
 * Base of the screens with a map: shows a position on the MapView and marks the device's own
 * location.
 */
public class BaiduMapBaseFragment extends MyFragmentBase {

	/**
	 * Centres the map on (latitude, longitude); the last two arguments are unused by callers
	 * (null).
	 */
	public void initMap(MapView mapView, double latitude, double longitude, Object arg1, Object arg2) {
		throw new UnsupportedOperationException("not yet");
	}

	public void markLocation(Activity activity) {
		throw new UnsupportedOperationException("not yet");
	}
}
