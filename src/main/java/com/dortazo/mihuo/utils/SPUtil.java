package com.dortazo.mihuo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dortazo.mihuo.HaiMiApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences helper. Values are kept per file name; the methods without a Context use the
 * application and the file "app".
 */
public class SPUtil {
	private static final String APP = "app";

	/** The stored values of keys, in the order of keys; "" for a key never saved. */
	public static List<String> getXml(Context context, String file, String[] keys) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		List<String> list = new ArrayList<String>();
		for (String key : keys) {
			list.add(sp.getString(key, ""));
		}
		return list;
	}

	/** Saves values[i] under keys[i] in file, or in sp when one is given. */
	public static void getsharedPreferencesInfo(Context context, String file, SharedPreferences sp, String[] keys,
			String[] values) {
		SharedPreferences.Editor editor = (sp == null ? context.getSharedPreferences(file, Context.MODE_PRIVATE) : sp).edit();
		for (int i = 0; i < keys.length; i++) {
			editor.putString(keys[i], values[i]);
		}
		editor.commit();
	}

	/** true until saved otherwise (e.g. "first_launch" before the guide has run). */
	public static boolean getBoolean(String key) {
		return app().getBoolean(key, true);
	}

	public static void saveboolean(String key, boolean value) {
		app().edit().putBoolean(key, value).commit();
	}

	/** The serializable object saved under key, or null. */
	public static Object getObjectFromShare(String key) {
		String value = app().getString(key, null);
		if (value == null) {
			return null;
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT))).readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveObjectToShare(Context context, String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			context.getSharedPreferences(APP, Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences app() {
		return HaiMiApplication.getInstance().getSharedPreferences(APP, Context.MODE_PRIVATE);
	}
}
