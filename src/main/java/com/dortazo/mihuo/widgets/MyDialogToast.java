/*
 * Shows a dialog with no title from the my_dialog_toast layout, with one message and one button,
 * and keeps it in a static field. Each show first dismisses and drops the previous dialog, and
 * dissmissDialog clears the field, so the field always holds the current dialog or null.
 */
package com.dortazo.mihuo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dortazo.mihuo.R;

/**
 * 声音审核的提示框，同一时间只显示一个
 */
public class MyDialogToast {

	private static Dialog dialog;

	/** 声音还在审核中：按钮关闭提示 */
	public static void showToast(Context context) {
		show(context, "您的声音正在审核中，请耐心等待", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissDialog();
			}
		});
	}

	/** 声音已提交：按钮的处理交给调用者（由它关闭提示） */
	public static void showToastVioce(Context context, View.OnClickListener listener) {
		show(context, "声音提交成功，请等待审核", listener);
	}

	public static void dissmissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so a dialog closed some other
		// way is not kept.
		dialog = null;
	}

	private static void show(Context context, String text, View.OnClickListener listener) {
		dissmissDialog();
		dialog = new Dialog(context);
		// This must come before setContentView, or the framework throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.my_dialog_toast);
		((TextView) dialog.findViewById(R.id.tv_dialogToast)).setText(text);
		dialog.findViewById(R.id.btn_dialogToast).setOnClickListener(listener);
		dialog.show();
	}
}
