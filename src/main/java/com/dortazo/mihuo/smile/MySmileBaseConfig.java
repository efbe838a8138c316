/*
 * Static values shared by the expression screens: zip name, smiley map, type flag.
 */
package com.dortazo.mihuo.smile;

import java.util.Map;

public class MySmileBaseConfig {
	public static final String smileZipName = "expression.zip";
	public static Map<String,String> smileMap;
	public static int type = 0;
}
