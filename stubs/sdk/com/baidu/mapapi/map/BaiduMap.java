/*
 * Stand-in for the Baidu map's controller (the SDK renders the map): it writes the point the map
 * is centred on (◎) and each marker's point, behind the marker's icon, on the plain map view.
 */
package com.baidu.mapapi.map;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private final MapView view;
	private String center = "";
	private final SpannableStringBuilder markers = new SpannableStringBuilder();

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = "◎\n" + text(update.target);
		view.setText(new SpannableStringBuilder(center).append(markers));
	}

	public void addOverlay(OverlayOptions options) {
		// Only markers are accepted: any other overlay throws ClassCastException here. Baidu's map
		// also draws lines, circles and other shapes.
		MarkerOptions marker = (MarkerOptions) options;
		markers.append("\n▲ ").setSpan(new ImageSpan(view.getContext(), marker.icon.resourceId),
				markers.length() - 2, markers.length() - 1, 0);
		markers.append(text(marker.position));
		view.setText(new SpannableStringBuilder(center).append(markers));
	}

	private static String text(LatLng point) {
		return point.latitude + ", " + point.longitude;
	}
}
