/*
 * Subclasses DatabaseManager to register each of the app's DAOs under a string key, and keeps one
 * shared instance.
 */
package com.dortazo.mihuo.dao;

import android.content.Context;
import android.util.Log;

import com.dortazo.framework.db.DatabaseManager;

public class HmDatabaseManager extends DatabaseManager {
	private static HmDatabaseManager instance = null;

	/**
	 * Creates the instance only while it is still null. A constructor exception is printed and
	 * swallowed, which leaves instance null, so a later call tries again.
	 */
	public static void createInstance(Context context) {
		if (instance == null) {
			try {
				instance = new HmDatabaseManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public HmDatabaseManager(Context context) throws Exception {
		super(context);
	}

	@Override
	protected void initializeDAO() {
		// Seven DAOs are registered. Some keys match table names, such as comment_db and down_db,
		// while others are class-style names.
		registerDAO("test", new TestDAO());
			registerDAO("VideoInfo", new VideoInfoDao());
			registerDAO("comment_db", new CommentDao());
			registerDAO("PostZanDao", new PostZanDao());
			registerDAO("down_db", new DownInfoDao());
			registerDAO("GroupZanDao", new GroupZanDao());
			registerDAO("EnterGroupLasttimeDao", new EnterGroupLasttimeDao());
			Log.v("DBDB","init dao list");
	}

}
