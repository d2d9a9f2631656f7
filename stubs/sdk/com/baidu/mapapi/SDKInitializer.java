/* Stand-in for the Baidu map SDK's initializer: keeps the application context. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	static Context context;

	/**
	 * This only keeps the context. Baidu's initializer also loads the map engine, which must
	 * happen before a MapView is made.
	 */
	public static void initialize(Context appContext) {
		context = appContext;
	}
}
