/* Stand-in for ShareSDK: hands out one platform object per platform name. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static Context context;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return getPlatform(context, name);
	}

	public static synchronized Platform getPlatform(Context c, String name) {
		Platform platform = platforms.get(name);
		if (platform == null || c.getApplicationContext() != context) {
			context = c.getApplicationContext();
			platform = new Platform(context, name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
