package com.dortazo.mihuo.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.dortazo.mihuo.constant.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenLocalConfig {
	private static Pattern PN = Pattern.compile("[0-9]+");
	/**
	 * Static and shared across calls; openLocalTxt is synchronized so concurrent reads don't reset
	 * each other's matcher or list.
	 */
	private static Matcher matcher;
	private static List<Map<String, String>> allList = null;

	/**
	 * @Title: openLocalTxt
	 * @Description: Reads a whitespace-separated config file from the app config directory,
	 *               falling back to the bundled asset, and maps each line containing a digit
	 *               onto the given keys. Returns null if a blank line is found.
	 * @param context
	 * @param fileName
	 * @param keys
	 * @return List<Map<String, String>>
	 */
	public synchronized static List<Map<String, String>> openLocalTxt(Context context, String fileName, String[] keys) {
		File f = new File(Constant.APP_PATH + "/config/" + fileName);
		AssetManager am = context.getAssets();
		allList = new ArrayList<Map<String, String>>();
		InputStream is = null;
		try {
			// A file in the config directory overrides the bundled asset of the same name.
			if (f.exists()) {
				is = new FileInputStream(f);
			} else {
				is = am.open(fileName);
			}
			BufferedReader bis = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String pattern = "\\S+";
			String line = null;
			Matcher matchers = Pattern.compile(pattern).matcher("");
			matcher = PN.matcher("");
			while ((line = bis.readLine()) != null) {
				matchers.reset(line);
				matcher.reset(line);
				if (matchers.find()) {
					// Lines without any digit, such as headers, are skipped.
					if (matcher.find()) {
						// Fewer fields than keys throws ArrayIndexOutOfBoundsException; extra
						// fields are ignored. Leading whitespace gives an empty first field.
						String[] strings = line.split("\\s+");
						Map<String, String> map = new HashMap<String, String>();
						for (int i = 0; i < keys.length; i++) {
							map.put(keys[i], strings[i]);
						}
						allList.add(map);
					}
				} else {
					// An empty or whitespace-only line discards everything read so far.
					return null;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an IOException, whatever was read before it is returned.
		return allList;
	}
}
