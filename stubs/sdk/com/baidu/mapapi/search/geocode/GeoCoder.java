/*
 * Stand-in for the Baidu geocoding server: a small working replacement that looks cities and
 * addresses up in places.txt (city|address|latitude|longitude; an empty address marks the city
 * itself). Reverse geocoding answers the nearest known city within MAX_CITY_DISTANCE metres;
 * an unknown address or a point far from every city gives RESULT_NOT_FOUND. Results come on
 * the main thread after a short round trip, as from the real service.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	static final double MAX_CITY_DISTANCE = 100000;
	static final long ROUND_TRIP_MILLIS = 30;
	private static List<String[]> places;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (String[] place : places()) {
			if (place[0].equals(option.city) && !place[1].equals("") && place[1].equals(option.address)) {
				result.location = new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3]));
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		answer(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		double nearest = MAX_CITY_DISTANCE;
		for (String[] place : places()) {
			LatLng point = new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3]));
			double distance = DistanceUtil.getDistance(option.location, point);
			if (place[1].equals("") && distance <= nearest) {
				nearest = distance;
				// Only addressDetail.city is filled here. Baidu's reverse geocoding also returns
				// the street, the district and a formatted address.
				result.addressDetail.city = place[0];
			}
		}
		if (result.addressDetail.city == null)
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		answer(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	private void answer(final Runnable result) {
		new Thread() {
			public void run() {
				try {
					sleep(ROUND_TRIP_MILLIS);
				} catch (InterruptedException e) {
				}
				mainHandler.post(result);
			}
		}.start();
	}

	/**
	 * Here destroy only drops the listener, so answers still in flight are lost. Baidu's destroy
	 * also releases the search object.
	 */
	public void destroy() {
		listener = null;
	}

	private static synchronized List<String[]> places() {
		if (places == null) {
			places = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						GeoCoder.class.getResourceAsStream("/baidustub/places.txt"), "UTF-8"));
				for (String line; (line = reader.readLine()) != null;) {
					if (!line.trim().equals("") && !line.startsWith("#"))
						places.add(line.split("\\|", -1));
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return places;
	}
}
