package com.dortazo.mihuo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushUtils {
	/** The push receiver's log lines. */
	public static String logStringCache = "";

	/** The application's meta-data value named name, e.g. the push "api_key"; null if missing. */
	public static String getMetaValue(Context context, String name) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Remembers whether the device is bound to the push service. */
	public static void setBind(Context context, boolean flag) {
		context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("bind_flag", flag).commit();
	}
}
