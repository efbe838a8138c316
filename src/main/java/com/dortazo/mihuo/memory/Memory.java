/*
 * Keeps two process-wide static references, a list of video tabs and a promoted video, that any
 * code sets and reads through paired accessors; both stay null until a setter runs.
 */
package com.dortazo.mihuo.memory;

import com.dortazo.mihuo.model.VideoInfo;
import com.dortazo.mihuo.model.VideoTab;

import java.util.List;

public class Memory {

	public static List<VideoTab> listForVideoTab = null;
	public static VideoInfo promoteVideo = null;
	public static void setVideoTabList(List<VideoTab> videoTabList) {
		listForVideoTab = videoTabList;
	}
	
	public static List<VideoTab> getVideoTabList() {
		return listForVideoTab;
	}
	
	public static void setPromoteVideo(VideoInfo video) {
		promoteVideo = video;
	}
	
	public static VideoInfo getPromoteVideo() {
		return promoteVideo;
	}
}
