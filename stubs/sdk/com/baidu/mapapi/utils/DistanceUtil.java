/* Stand-in for the Baidu map SDK's DistanceUtil: the great-circle distance in metres. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	private static final double EARTH_RADIUS = 6371000;

	public static double getDistance(LatLng p1, LatLng p2) {
		double lat1 = Math.toRadians(p1.latitude), lat2 = Math.toRadians(p2.latitude);
		double dLat = lat2 - lat1, dLon = Math.toRadians(p2.longitude - p1.longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}
}
