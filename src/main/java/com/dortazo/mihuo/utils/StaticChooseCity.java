/*
 * Loads province, city and area tables from local text files into shared static lists, and filters
 * cities by province id and areas by city id. readCityInfo must run before either lookup, since
 * both walk the lists it fills. isRead starts true and is cleared once loading finishes.
 */
package com.dortazo.mihuo.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaticChooseCity {

	public static List<Map<String, String>> areaList;
	public static List<Map<String, String>> provinceList;
	public static List<Map<String, String>> cityList;

	public static List<Map<String, String>> area;
	public static List<Map<String, String>> province;
	public static List<Map<String, String>> city;
	public static boolean isRead = true;

	public static void readCityInfo(Context context) {
		// The key names passed here must match the keys the finders read: provinceId in city rows
		// and cityId in area rows.
		provinceList = OpenLocalConfig.openLocalTxt(context, "province.txt", new String[] { "Id", "provinceName" });
		cityList = OpenLocalConfig.openLocalTxt(context, "city.txt", new String[] { "id", "cityId", "cityName", "provinceId" });
		areaList = OpenLocalConfig.openLocalTxt(context, "area.txt", new String[] { "id", "areaId", "areaName", "cityId" });
		isRead = false;
	}

	public static List<Map<String, String>> findCityByProvince(String provinceId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < cityList.size(); i++) {
			// Calling equals on the argument means a null provinceId throws, while rows lacking
			// the key just don't match; the result is a new list holding the same row maps, empty
			// when none match.
			if (provinceId.equals(cityList.get(i).get("provinceId"))) {
				list.add(cityList.get(i));
			}
		}
		return list;

	}

	public static List<Map<String, String>> findAreaByCity(String cityId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < areaList.size(); i++) {
			// Same rule as findCityByProvince: a null cityId throws and an unmatched id yields an
			// empty list.
			if (cityId.equals(areaList.get(i).get("cityId"))) {
				list.add(areaList.get(i));
			}
		}
		return list;
	}
}
