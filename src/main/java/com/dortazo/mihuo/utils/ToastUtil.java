/*
 * Shows text briefly as a toast; each call builds a new toast.
 */
package com.dortazo.mihuo.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void toastShortShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
