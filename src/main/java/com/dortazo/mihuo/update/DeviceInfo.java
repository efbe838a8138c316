package com.dortazo.mihuo.update;

import android.content.Context;

public class DeviceInfo {

	/** The installed app's versionName (a number such as "1.0"), or "0" if it cannot be read. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}
}
