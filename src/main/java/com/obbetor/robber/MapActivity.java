/*
 * Centres a Baidu map on the coordinates passed in the launching intent and marks that point with
 * the red triangle drawable.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 商家在地图上的位置
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		Bundle bundle = getIntent().getExtras();
		MapView mapView = (MapView) findViewById(R.id.mapView);
		BaiduMap baiduMap = mapView.getMap();
		// The extras must carry targetLat and targetLon as doubles; a missing key reads as 0.0
		// through Bundle.getDouble.
		LatLng point = new LatLng(bundle.getDouble("targetLat"), bundle.getDouble("targetLon"));
		// The map is moved to the point first, then the marker is placed on the same point.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.red_triangle)));
	}
}
