package com.dortazo.mihuo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.dao.HmDatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The smiley packages. The built-in package "smal_smile" holds the pictures of the assets folder
 * smile ("small": key "[name]" in texts, iconPath and default_icon the drawable of that name).
 * Each pack of the down_db table holds the small pictures numbered from 1 in its big_smile folder,
 * e.g. p1/1.png beside its large picture p1/1_b.gif ("big": key "p1/1", iconPath and default_icon
 * the file, small_type and big_type the suffixes).
 */
public class SmileUtils {
	public static Map<String, List<Map<String, String>>> smileMap = new LinkedHashMap<String, List<Map<String, String>>>();

	public static void initSmile(Context context) {
		Map<String, List<Map<String, String>>> map = new LinkedHashMap<String, List<Map<String, String>>>();
		List<Map<String, String>> small = new ArrayList<Map<String, String>>();
		try {
			for (String file : context.getAssets().list("smile")) {
				String name = file.substring(0, file.lastIndexOf('.'));
				small.add(smile("small", "smal_smile", "[" + name + "]", name, name, null, null));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		map.put("smal_smile", small);
		HmDatabaseManager.createInstance(context.getApplicationContext());
		DownInfoDao dao = DatabaseManager.getDAO("down_db");
		for (Map<String, Object> row : dao.searchAll()) {
			String pack = row.get("expressionPackage").toString();
			String smallType = row.get("expressionSmall").toString();
			File dir = new File(context.getString(R.string.big_smile), pack);
			List<Map<String, String>> big = new ArrayList<Map<String, String>>();
			for (int i = 1; new File(dir, i + "." + smallType).exists(); i++) {
				big.add(smile("big", pack, pack + "/" + i, "" + i, dir.getPath() + "/" + i + "." + smallType, smallType,
						row.get("expressionBig").toString()));
			}
			map.put(pack, big);
		}
		smileMap = map;
	}

	/** Shows text in textView with the built-in smileys' keys drawn as their pictures. */
	public static void textViewShowSmile(Context context, TextView textView, String text) {
		SpannableString spannable = new SpannableString(text);
		showSmiles(context, spannable);
		textView.setText(spannable);
	}

	/** Inserts the smiley key at the cursor of editText, drawn as its picture. */
	public static void compileEditText(Context context, String key, EditText editText) {
		SpannableString spannable = new SpannableString(key);
		showSmiles(context, spannable);
		editText.getText().insert(Math.max(editText.getSelectionStart(), 0), spannable);
	}

	private static void showSmiles(Context context, Spannable text) {
		String plain = text.toString();
		for (List<Map<String, String>> smiles : smileMap.values()) {
			for (Map<String, String> smile : smiles) {
				if (!"small".equals(smile.get("type"))) {
					break;
				}
				String key = smile.get("key");
				int resId = context.getResources().getIdentifier(smile.get("iconPath"), "drawable", context.getPackageName());
				for (int i = plain.indexOf(key); i >= 0; i = plain.indexOf(key, i + key.length())) {
					text.setSpan(new ImageSpan(context, resId), i, i + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	private static Map<String, String> smile(String type, String pack, String key, String filename, String icon,
			String smallType, String bigType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("package", pack);
		map.put("key", key);
		map.put("filename", filename);
		map.put("iconPath", icon);
		map.put("default_icon", icon);
		map.put("small_type", smallType);
		map.put("big_type", bigType);
		return map;
	}
}
