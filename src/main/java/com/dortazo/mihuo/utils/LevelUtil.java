/*
 * Maps a numeric level id string to a drawable resource id from a fixed table, or -1 when the
 * level falls outside it.
 */
package com.dortazo.mihuo.utils;

import com.dortazo.mihuo.R;

public class LevelUtil {
	public static int[] levels = { R.drawable.lv00, R.drawable.lv01, R.drawable.lv02, R.drawable.lv03, R.drawable.lv04,
			R.drawable.lv05, R.drawable.lv06, R.drawable.lv07, R.drawable.lv08, R.drawable.lv09,

			R.drawable.lv10, R.drawable.lv11, R.drawable.lv12, R.drawable.lv13, R.drawable.lv14, R.drawable.lv15,
			R.drawable.lv16, R.drawable.lv17, R.drawable.lv18 };

	public static int getLevelBackgroundResource(String levelId) {
		int level = Integer.valueOf(levelId);
		// The table has nineteen entries, so "18" yields lv18 while "19" yields -1; a non-numeric
		// id throws NumberFormatException.
		if (level >= 0 && 19 > level) {
			return levels[level];
		} else {
			return -1;
		}
	}
}
