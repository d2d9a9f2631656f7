/*
 * Stand-in for ShareSDK's third-party platforms (sign-in and sharing). showUser completes with the
 * account signed in on the device for this platform (Android's AccountManager, with the platform's
 * name as the account type), or fails when there is none; share writes the post to the device log
 * (tag ShareSDK) and completes. Listeners are called on the main thread.
 */
package cn.sharesdk.framework;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int SHARE = 9;

	public static class ShareParams {
		String title, text, imageUrl, titleUrl, url;
		int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final Context context;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * In this stub SSOSetting ignores its argument. In ShareSDK, passing true stops sign-in
	 * through the platform's own client app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(name);
		if (accounts.length > 0) {
			db.userId = accounts[0].name;
			complete(ACTION_USER_INFOR);
		} else {
			final PlatformActionListener l = listener;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (l != null)
						l.onError(Platform.this, ACTION_USER_INFOR, new Exception("no " + name + " account"));
				}
			});
		}
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", name + ": " + (params.title == null ? "" : params.title + " ")
				+ params.text + " " + params.imageUrl);
		complete(SHARE);
	}

	private void complete(final int action) {
		final PlatformActionListener l = listener;
		// The result map is always empty here. ShareSDK fills it with the user's profile fields
		// after showUser.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null)
					l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}
}
