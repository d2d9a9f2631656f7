/*
 * Builds a Universal Image Loader configuration whose default display options cache images both in
 * memory and on disk; PicAdapter passes it to ImageLoader.init.
 */
package com.obbetor.robber.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Universal Image Loader 的配置
 */
public class PicUtillity {
	public static ImageLoaderConfiguration getConfig(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		return new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build();
	}
}
