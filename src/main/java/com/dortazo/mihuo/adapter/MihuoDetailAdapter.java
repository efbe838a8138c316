/*
 * Shows each row of a detail list as either emoticon text or a network image scaled to the screen
 * width minus 60 px. Each row is a map whose "type" key chooses the form: "txt" renders the "txt"
 * value through SmileUtils, and any other type loads the "icon" URL after removing square
 * brackets. The text and image views are toggled so that only one is visible per row. The image
 * height is set in the load callback so the image keeps its aspect ratio.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 适配器
 *
 */
public class MihuoDetailAdapter extends MyBaseAdapter<String> {

	/**
	 * Target image width in pixels, computed once in the constructor from the screen width minus
	 * 60.
	 */
	int weith = 0;

	public MihuoDetailAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
		weith = context.getResources().getDisplayMetrics().widthPixels - 60;
	}

	@Override
	public void initView(View convertView, final int position) {

		ImageView i = (ImageView) ViewHolder.get(convertView, R.id.imageView_iconX);

		final TextView iconTextView = ((TextView) ViewHolder.get(convertView,
				R.id.textView_icon));
		if (getItem(position).get("type").equals("txt")) {
			SmileUtils.textViewShowSmile(context, iconTextView,
					getItem(position).get("txt"));
			i.setVisibility(View.GONE);
			iconTextView.setVisibility(View.VISIBLE);
		} else {
			iconTextView.setVisibility(View.GONE);
			i.setVisibility(View.VISIBLE);
			// Removes every "[" and "]", e.g. "[a.jpg]" becomes "a.jpg".
			String iconX = getItem(position).get("icon").replaceAll("\\[", "")
					.replaceAll("\\]", "");

			Log.i("--GGG-->", iconX);

			ImageLoader.getInstance().displayImage(iconX, i,
					new ImageLoadingListener() {

						// The same placeholder is shown while loading and after a failure.
						@Override
						public void onLoadingStarted(String arg0, View iv) {
							((ImageView) iv)
									.setImageResource(R.drawable.video_404);
						}

						@Override
						public void onLoadingFailed(String arg0, View iv,
								FailReason arg2) {

							((ImageView) iv)
									.setImageResource(R.drawable.video_404);
						}

						@Override
						public void onLoadingComplete(String imageUri, View iv,
								Bitmap loadedImage) {

							Log.i("--数据-->", "1qian" + loadedImage.getWidth() + "-"
									+ loadedImage.getHeight());

							// The height keeps the bitmap's ratio at the fixed width, e.g. weith
							// 1020 and a 500x250 bitmap give 1020 / 500 * 250 = 510 px.
							LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
									weith,
									(int) (weith * 1.0 / loadedImage.getWidth() * loadedImage
											.getHeight()));
							iv.setLayoutParams(parm);
							((ImageView) iv).setImageBitmap(loadedImage);
							Log.i("--数据-->", "qian" + weith + "-"
									+ weith * 1.0 / loadedImage.getWidth()
									* loadedImage.getHeight());
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}
	}

}
