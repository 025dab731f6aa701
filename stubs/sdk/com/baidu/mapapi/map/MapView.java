// Stand-in for the map SDK's map view: a plain View so that a layout can hold it; it draws no map and only keeps
// the point it is centred on.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private String center = "";

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(double latitude, double longitude) {
		center = latitude + "," + longitude;
	}

	/* "latitude,longitude" of the centre, "" before any */
	public String getCenter() {
		return center;
	}
}
