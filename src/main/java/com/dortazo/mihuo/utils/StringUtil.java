/*
 * Provides static helpers for digit checks, email checks and lenient number parsing. It also
 * offers bounded substrings, cache file names built from URLs, and showing or hiding the soft
 * keyboard. The parse methods turn null, empty or malformed text into zero or false rather than
 * throwing. The file-name helpers share one lazily built generator.
 */
package com.dortazo.mihuo.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static HashCodeFileNameGenerator fileUtil;

	public static boolean isNO(String data) {
		// The pattern uses *, so an empty string also matches; null input throws.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(data);
		return m.matches();
	}

	public static boolean isMobileNO(String mobiles) {
		// Same check as isNO: any run of digits, including none, passes, and length is not
		// checked.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static boolean isMail(String mail) {
		if (mail == null) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}

	public static float parseFloat(String string) {
		float f = 0;
		// TextUtils.isEmpty covers both null and "", so only unparsable text reaches the catch;
		// for example "1.5x" yields 0.
		if (!TextUtils.isEmpty(string))
			try {
				f = Float.parseFloat(string);
			} catch (NumberFormatException e) {
			}
		return f;
	}

	public static int parseInt(String string) {
		int i = 0;
		// Text such as "2.5", or a value beyond int range, fails to parse and returns 0.
		if (!TextUtils.isEmpty(string))
			try {
				i = Integer.parseInt(string);
			} catch (NumberFormatException e) {
			}
		return i;
	}

	public static double parseDouble(String string) {
		double i = 0;
		if (!TextUtils.isEmpty(string))
			try {
				i = Double.parseDouble(string);
			} catch (NumberFormatException e) {
			}
		return i;
	}

	public static long parseLong(String string) {
		long i = 0;
		if (!TextUtils.isEmpty(string))
			try {
				i = Long.parseLong(string);
			} catch (NumberFormatException e) {
			}
		return i;
	}

	public static boolean parseBoolean(String string) {
		boolean i = false;
		if (!TextUtils.isEmpty(string))
			try {
				// Boolean.parseBoolean gives true only for "true" in any letter case; anything
				// else gives false.
				i = Boolean.parseBoolean(string);
			} catch (NumberFormatException e) {
			}
		return i;
	}

	public static String subString(String str, int start) {
		// A start at or past the length returns the whole string, not an empty one; a null str
		// throws.
		if (start < str.length())
			return str.substring(start);
		else
			return str;
	}

	public static String subString(String str, int start, int end) {
		// end must be strictly less than the length, so for "abcd" the range 1,4 returns "abcd"
		// unchanged while 1,3 gives "bc"; a start greater than end still throws.
		if (!TextUtils.isEmpty(str) && start < str.length() && end < str.length()) {
			return str.substring(start, end);
		}
		return str;
	}

	public static String getImageCacheName(String url) {
		if (fileUtil == null) {
			fileUtil = new HashCodeFileNameGenerator();
		}
		// HashCodeFileNameGenerator names the file from the URL's hash code, so a given URL always
		// maps to the same name.
		return fileUtil.generate(url);
	}

	public static String getFileName(String url) {
		if (fileUtil == null) {
			fileUtil = new HashCodeFileNameGenerator();
		}
		// Delegates to getImageCacheName so a URL gets the same name whether treated as a file or
		// a cached image.
		return getImageCacheName(url);

	}

	public static void showInputMethodView(Context context, final EditText et, long millseconds) {
		et.requestFocus();
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard request runs after the given delay on the calling thread's Looper,
			// which that thread must have for new Handler() to work.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
				}
			}, millseconds);
		}
	}

	public static void hideInputMethdView(Context context, final EditText et) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard however it was shown; the EditText's window token
			// identifies the window.
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

}
