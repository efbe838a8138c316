/*
 * Shows the image URLs from the "url" string-array extra as swipeable full-screen pages.
 * ImageLoader loads each page with memory and disk caching, falling back to empty_photo on failure
 * or an empty URI. A spinner on each page follows the loader's callbacks, and tapping an image
 * closes the activity. The indicator text is set to page 1 of the total at start and updated on
 * every page change.
 */
package com.velbetix.demo.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 大图浏览：extra "url" 的各张图片左右翻看，下方显示 当前/总数，点图片关闭
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		final String[] urls = getIntent().getStringArrayExtra("url");
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisk(true).build();
		// Pages are built on demand and removed in destroyItem, so only the pages the pager keeps
		// around exist at a time.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated detached from the container and added explicitly below, as PagerAdapter
				// expects.
				View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
				ImageView image = (ImageView) page.findViewById(R.id.image);
				final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The spinner shows when loading starts and hides on either failure or completion,
				// so it never stays up after a result.
				ImageLoader.getInstance().displayImage(urls[position], image, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}
				});
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// position is zero-based, hence the + 1 below; the third of five images shows 3 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, 1, urls.length));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
			}
		});
	}
}
