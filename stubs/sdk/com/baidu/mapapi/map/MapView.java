/* Stand-in for the Baidu map view, a renderer: a plain view that shows the point it is given. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends TextView {
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setCenter(LatLng point) {
		setText("◎\n" + point.latitude + ", " + point.longitude);
	}
}
