/*
 * Keeps activities in a public static list in the order they were added. exitClient calls finish
 * on each entry and leaves the list as it is.
 */
package com.dortazo.mihuo.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Activities registered here are finished together by exitClient. */
public class CloseActivityClass {
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		// Adding the same activity twice keeps both entries, so finish runs on it twice.
		activityList.add(activity);
	}

	public static void exitClient(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
}
