/*
 * A holder filled through setters; MiVideoListFragment reads the id to build each tab's page and
 * the name for the tab label.
 */
package com.dortazo.mihuo.model;

/** One tab of the video page (video/videoTab). */
public class VideoTab {
	private String id;
	private String name;
	private String tabPos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTabPos(String tabPos) {
		this.tabPos = tabPos;
	}
}
