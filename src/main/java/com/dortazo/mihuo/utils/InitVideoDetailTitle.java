package com.dortazo.mihuo.utils;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortazo.mihuo.R;

/**
 * 视频底部按钮初始化
 *
 */
public class InitVideoDetailTitle implements View.OnClickListener {
	public RelativeLayout detail_up;
	private RelativeLayout detail_title_left_outside;
	public RelativeLayout detail_title_right_outside;
	public RelativeLayout detail_title_middle_outside;
	public RelativeLayout detail_title_middle_left_outside;
	
	/**
	 * One shared instance. It holds a reference to the last activity passed to initTitle until
	 * another call replaces it.
	 */
	private static InitVideoDetailTitle instance=null;
	private Activity activity;
	
	public static InitVideoDetailTitle getInstance()
	{
		if (null==instance)
		{
			instance = new InitVideoDetailTitle();
		}
		return instance;
	}
	
	/**
	 * Must run before any click reaches onClick, which finishes the tapped view's activity. Only the left
	 * area gets a listener here, and the other areas are exposed for callers to wire.
	 */
	public void initTitle(Activity mActivity) {
		activity = mActivity;
		detail_up = (RelativeLayout) activity.findViewById(R.id.detail_up);
		detail_title_left_outside = (RelativeLayout) activity.findViewById(R.id.detail_title_left_outside);
		detail_title_right_outside = (RelativeLayout) activity.findViewById(R.id.detail_title_right_outside);
		detail_title_middle_outside = (RelativeLayout) activity.findViewById(R.id.detail_title_middle_outside);
		detail_title_middle_left_outside = (RelativeLayout) activity.findViewById(R.id.detail_title_middle_left_outside);
		
		detail_title_left_outside.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the left area closes the activity that shows it.
		case R.id.detail_title_left_outside: //退出
			((Activity) v.getContext()).finish();
			break;

		default:
			break;
		}
	}
	
}
