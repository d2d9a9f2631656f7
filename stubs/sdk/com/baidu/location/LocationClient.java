/*
 * Stand-in for the Baidu location SDK, which stands for the device's position: it takes the fix
 * from Android's LocationManager (GPS provider) and reports it to the registered listeners on
 * start and requestLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * setLocOption ignores the option here. Baidu's client uses it to decide how fixes are taken.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Here the fix is delivered at once, on the calling thread. Baidu's client starts its service
	 * and reports fixes later.
	 */
	public void start() {
		requestLocation();
	}

	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		BDLocation location = fix == null ? null : new BDLocation(fix.getLatitude(), fix.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
