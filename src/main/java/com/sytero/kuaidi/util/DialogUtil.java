package com.sytero.kuaidi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	/** The progress dialog last shown; callers cancel it when their work ends. */
	public static ProgressDialog progressdialog;

	public static void showProgressDialog(Context context, String text) {
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage(text);
		progressdialog.show();
	}

	/** Shows text with an OK button; cancelable says whether back also closes it. */
	public static void showDialog(Context context, String text, boolean cancelable) {
		new AlertDialog.Builder(context).setMessage(text).setPositiveButton("确定", null)
				.setCancelable(cancelable).show();
	}
}
