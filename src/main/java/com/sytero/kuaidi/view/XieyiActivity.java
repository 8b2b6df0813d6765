/*
 * Shows a fixed title and a WebView loading Constants.strXieyi, with a back image that only
 * finishes this screen. Unlike the other screens, it is not registered with MyApplication.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytero.kuaidi.util.Constants;

public class XieyiActivity extends Activity {
	WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		TextView disTextView = (TextView) this.findViewById(R.id.disText);
		ImageView backBut = (ImageView) this.findViewById(R.id.butback);
		backBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XieyiActivity.this.finish();
			}
		});
		disTextView.setText("注册协议");
		webView = (WebView) this.findViewById(R.id.webview);
		// UTF-8 applies only when the loaded page declares no encoding.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl(Constants.strXieyi);
	}

}
