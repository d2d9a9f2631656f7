/* Stand-in for ShareSDK's one-key share board: show hands the post to the OnekeyShare platform. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();

	/**
	 * This does nothing here. In OnekeyShare it turns off sign-in through client apps.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void show(Context context) {
		ShareSDK.getPlatform(context, "OnekeyShare").share(params);
	}
}
