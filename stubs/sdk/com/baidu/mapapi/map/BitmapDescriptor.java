/* Stand-in for the Baidu map SDK: the picture of a marker, here the app's drawable resource. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
