package com.dortazo.mihuo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Universal Image Loader set-up and display shortcuts. */
public class ImageLoaderUtils {
	private static ImageLoaderUtils instance = new ImageLoaderUtils();

	public static ImageLoaderUtils getInstance() {
		return instance;
	}

	/** Images are cached in memory and on disk unless the display call says otherwise. */
	public void initImageLoader(Context context) {
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build());
	}

	/** Options that show resId while loading, for an empty address and on failure. */
	public DisplayImageOptions setOptions(DisplayImageOptions options, int resId) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).build();
		return options;
	}

	public static void disPlay(String uri, ImageView imageView, int resId) {
		disPlay(uri, imageView, resId, true, true);
	}

	public static void disPlay(String uri, ImageView imageView, int resId, boolean cacheInMemory, boolean cacheOnDisk) {
		ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId).cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk)
				.build());
	}
}
