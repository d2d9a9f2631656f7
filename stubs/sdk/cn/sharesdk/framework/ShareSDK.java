/* Stand-in for ShareSDK: hands out one platform object per platform name. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static Context context;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context appContext) {
		use(appContext);
	}

	/** Platforms belong to one application: another one starts with none signed in. */
	private static void use(Context c) {
		if (c.getApplicationContext() != context) {
			context = c.getApplicationContext();
			platforms.clear();
		}
	}

	public static Platform getPlatform(String name) {
		return getPlatform(context, name);
	}

	public static synchronized Platform getPlatform(Context c, String name) {
		use(c);
		Platform platform = platforms.get(name);
		if (platform == null)
			platforms.put(name, platform = new Platform(context, name));
		return platform;
	}
}
