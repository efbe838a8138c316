package com.dortazo.mihuo.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	/** A not yet shown, non-cancelable spinner dialog with the message. */
	public static ProgressDialog getProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}
}
