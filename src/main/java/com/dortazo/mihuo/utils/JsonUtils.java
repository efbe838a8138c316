package com.dortazo.mihuo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over org.json; most catch JSONException, print it and carry on, so bad entries
 * are skipped rather than reported.
 */
public class JsonUtils {
	/**
	 * @description Builds a JSON object string from parallel key and value arrays
	 * @param key
	 * @param values
	 * @return
	 * @returnType String
	 */
	public static String valuesToJson(String key[], String values[]) {
		if (key == null || values == null) {
			return "";
		}
		JSONObject jsonObject = new JSONObject();
		// Iterates over key.length, so values must be at least as long as key, else
		// ArrayIndexOutOfBoundsException; extra values are ignored.
		for (int i = 0; i < key.length; i++) {
			try {
				jsonObject.put(key[i], values[i]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return key != null && values != null ? jsonObject.toString() : "";
	}

	/**
	 * @description Converts a JSON object of numerically keyed objects into a list of maps, ordered by key descending
	 * @param valuse
	 * @return List<Map<String,String>>
	 */
	public static List<Map<String, String>> parseDoubleJson(JSONObject valuse) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray keys = valuse.names();
		if (keys != null) {
			String keys_Order[] = new String[keys.length()];
			for (int i = 0; i < keys.length(); i++) {
				try {
					keys_Order[i] = keys.getString(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// to order arraysKeys
			int keyIt[] = new int[keys_Order.length];
			for (int i = 0; i < keys_Order.length; i++) {
				// Every top-level name must be an integer string; otherwise NumberFormatException
				// escapes this method uncaught.
				keyIt[i] = Integer.valueOf(keys_Order[i]);
			}
			// Sorts numerically, not as text, descending: "2","10","1" becomes 10, 2, 1.
			for (int i = 0; i < keyIt.length - 1; i++) {
				for (int j = i + 1; j < keyIt.length; j++) {
					if (keyIt[i] < keyIt[j]) {
						int temp = keyIt[i];
						keyIt[i] = keyIt[j];
						keyIt[j] = temp;
					}
				}
			}
			for (int i = 0; i < keys_Order.length; i++) {
				// Names are rebuilt from the int, so a name like "01" becomes "1", its lookup
				// throws and that entry is dropped.
				keys_Order[i] = keyIt[i] + "";
			}
			// JSONArray to order keys
			JSONArray keyArray = new JSONArray();
			for (int i = 0; i < keys_Order.length; i++) {
				keyArray.put(keys_Order[i]);
			}
			for (int i = 0; i < keyArray.length(); i++) {
				JSONObject keyJson;
				try {
					keyJson = valuse.getJSONObject(keyArray.getString(i));
					JSONArray key_Values = keyJson.names();
					Map<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < key_Values.length(); j++) {
						// Every nested value is read with getString, so the maps hold only
						// strings.
						map.put(key_Values.getString(j), keyJson.getString(key_Values.getString(j)));
					}
					list.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * @description Returns the value for key, or defaultValues when it is null or empty
	 * @param jsonData
	 * @param key
	 * @param defaultValues
	 * @return
	 * @throws JSONException
	 *             Object
	 */
	public static Object JsonToWithDefault(JSONObject jsonData, String key, Object defaultValues) throws JSONException {
		// isNull is true for both an absent key and JSON null; an empty-string value also yields
		// defaultValues.
		return jsonData.isNull(key) || jsonData.get(key).toString().equals("") ? defaultValues : jsonData.get(key);
	}

	public static String getJsonObjValueByKey(JSONObject jsonObj, String key) throws JSONException {
		// An absent key or JSON null gives "" rather than throwing.
		return jsonObj.isNull(key) ? "" : jsonObj.get(key).toString();
	}

	public static Object getJsonKeyToValue(String josnString, String key, Object defaultValues) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(josnString);
			// defaultValues is returned only when josnString fails to parse; a parsed object
			// without key yields "".
			defaultValues = getJsonObjValueByKey(jsonObject, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValues;
	}

	/**
	 * @description json to map
	 * @param valuse
	 * @return Map<String,String>
	 */
	public static Map<String, String> JsonToMap(JSONObject valuse) {
		Map<String, String> map = new HashMap<String, String>();
		JSONArray keyArray = valuse.names();
		// names() is null for an empty object.
		if (keyArray == null) {
			return map;
		}
		for (int i = 0; i < keyArray.length(); i++) {
			try {
				map.put(keyArray.getString(i), valuse.getString(keyArray.getString(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * @description jsonArraytolistMap
	 * @param jsonArray
	 * @return List<Map<String,String>>
	 */
	public static List<Map<String, String>> jsonArraytoListMap(JSONArray jsonArray) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONObject jsonObject = null;
		Map<String, String> map = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Elements that are not objects are skipped, so the list can be shorter than the
				// array.
				jsonObject = jsonArray.getJSONObject(i);
				map = JsonToMap(jsonObject);
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * @description list to jsonArray
	 * @param list
	 * @return
	 * @returnType String
	 */
	public static String listToJsonArray(List<String> list) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			array.put(list.get(i));
		}
		return array.toString();
	}

}
