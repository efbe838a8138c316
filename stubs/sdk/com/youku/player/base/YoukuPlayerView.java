package com.youku.player.base;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dortazo.framework.net.ServerApiConfig;

/**
 * Stand-in for the Youku player SDK's player view: plays a video given by its Youku id in an Android VideoView.
 * The id resolves to the file that the backend stand-in serves for it (SERVER_URL + "files/video/" + id + ".mp4").
 */
public class YoukuPlayerView extends FrameLayout {

	private final VideoView video;

	public YoukuPlayerView(Context context) {
		super(context);
		video = new VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void playVideo(String vid) {
		video.setVideoURI(Uri.parse(ServerApiConfig.SERVER_URL + "files/video/" + vid + ".mp4"));
		video.start();
	}
}
