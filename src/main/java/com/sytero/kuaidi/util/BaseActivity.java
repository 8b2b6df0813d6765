/*
 * Gives subclasses an update prompt whose confirm button hands the download address to whatever
 * app handles ACTION_VIEW.
 */
package com.sytero.kuaidi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class BaseActivity extends Activity {

	/** Offers the new version; accepting opens its download page, declining closes the offer. */
	public void doNewVersionUpdate(final Context context, String newVersion, String desc, final String downloadUrl) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + newVersion).setMessage(desc)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Context passed in starts the viewer, so a caller can supply any
						// screen's context.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton("暂不更新", null).show();
	}
}
