/*
 * Shows video icons in a Gallery that reports an effectively endless count and wraps positions
 * over the list. With 5 videos, position 12 shows video 2. getItem uses the same wrapping, so
 * clicks map back to the right video.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dortazo.mihuo.model.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐视频轮播（画廊）：位置不设上限，第 position 项显示第 position % 个数 个视频的图片
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<VideoInfo> list;

	public ImageAdapter(Context context, List<VideoInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list reports zero items, which keeps the modulo in getItem and getView from
		// dividing by zero.
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as ImageViews, which holds because every row this adapter
		// creates is an ImageView.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		}
		ImageLoader.getInstance().displayImage(list.get(position % list.size()).getVideoIcon(), imageView);
		return imageView;
	}
}
