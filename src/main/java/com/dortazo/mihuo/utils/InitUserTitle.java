/*
 * Lazily created singleton that caches the title-bar views of whichever Activity last called
 * initTitle and sets the centre text. Each call overwrites every view field, so they point at the
 * latest activity's views, and a layout without R.id.user_title makes setText throw
 * NullPointerException.
 */
package com.dortazo.mihuo.utils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;

public class InitUserTitle {
	public static InitUserTitle instance = null;
	public ImageView title_left;// 左图标
	public TextView title_center;// 标题
	public TextView title_right;// 发送按钮
	public ImageView title_righticon;// 右边图标
	public ImageView user_middleicon;//中间标题栏的图标
	public LinearLayout ll_back;
	public static InitUserTitle getInstance() {
		if (null == instance) {
			instance = new InitUserTitle();
		}
		return instance;
	}

	public void initTitle(Activity activity,String title) {
		title_left = (ImageView) activity.findViewById(R.id.user_left);
		title_center = (TextView) activity.findViewById(R.id.user_title);
		title_right = (TextView) activity.findViewById(R.id.user_right);
		title_righticon = (ImageView) activity.findViewById(R.id.user_righticon);
		ll_back = (LinearLayout) activity.findViewById(R.id.ll_back);
		user_middleicon = (ImageView) activity.findViewById(R.id.user_middleicon);	
		// Only the centre text is set here; the other cached views are left for callers to
		// configure.
		title_center.setText(title);
	}
}
