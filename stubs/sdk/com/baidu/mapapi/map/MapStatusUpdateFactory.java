/* Stand-in for the Baidu map SDK: makes the map's status changes. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng point) {
		return new MapStatusUpdate(point);
	}
}
