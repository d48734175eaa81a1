/*
 * Builds Universal Image Loader options with one placeholder for loading, empty URIs and failures,
 * plus memory and disk caching and the given bitmap config. The no-argument form uses the app's
 * loading drawable and ARGB_8888.
 */
package com.mivetix.util;

import android.graphics.Bitmap;

import com.mivetix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载配置
 */
public class ImageLoaderUtils {

	public static DisplayImageOptions getDefaultOptions() {
		return getDefaultOptions(R.drawable.image_loading, Bitmap.Config.ARGB_8888);
	}

	public static DisplayImageOptions getDefaultOptions(int loadingImageRes, Bitmap.Config config) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageRes)
				.showImageForEmptyUri(loadingImageRes)
				.showImageOnFail(loadingImageRes)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(config)
				.build();
	}
}
