/*
 * Overrides two steps of the parent detail screen. The play path becomes the platform id itself,
 * and playback adds a Youku player, filling the container, that plays that id.
 */
package com.dortazo.mihuo.activity.mivideo;

import android.view.ViewGroup;

import com.dortazo.mihuo.R;
import com.youku.player.base.YoukuPlayerView;

/**
 * 优酷视频（videoSource 为 "1"）的详情：页面、评论、分享同 MiVideoDetailByMeenoActivity，
 * 只是视频按其平台id交给优酷播放器播放，不用换取播放地址。
 */
public class MiVideoDetailByYoukuSDKActivity extends MiVideoDetailByMeenoActivity {

	@Override
	protected void getVideoRealPath() {
		path = info.getVideoPlatformId();
		findViewById(R.id.video_detail_videoplay_meenovideoview).setOnClickListener(this);
	}

	@Override
	protected void goPlay() {
		YoukuPlayerView player = new YoukuPlayerView(this);
		((ViewGroup) findViewById(R.id.meeno_videoview_container)).addView(player,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// path holds the platform id set in getVideoRealPath, so that method must have run before
		// goPlay.
		player.playVideo(path);
	}
}
