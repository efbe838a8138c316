/*
 * Shows a post detail screen. It keeps the postId from the intent, sets image options with the
 * video_404 placeholder, and wires the shared title bar's right and middle buttons to onClick. The
 * switch in onClick has only a default branch, so those clicks currently do nothing.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.InitVideoDetailTitle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MiTextpicDetailActivity extends FragmentActivity implements View.OnClickListener{
	private String postId;
	private InitVideoDetailTitle titleInstance;
	private FragmentManager manager;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mipictext_detail);
		
		postId = getIntent().getStringExtra("postId");
		
		manager = getSupportFragmentManager();
		ImageLoaderUtils.getInstance().setOptions(options, R.drawable.video_404);
		
		initView();
	}
	
	private void initView(){
		titleInstance = InitVideoDetailTitle.getInstance();
		// initTitle(this) runs before the title views are read on the next lines.
		titleInstance.initTitle(this);
		titleInstance.detail_title_right_outside.setOnClickListener(this);
		titleInstance.detail_title_middle_outside.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		default:
			break;
		}
	}

}
