/*
 * Shows a web page in a WebView under a title bar whose back image closes the screen. The address
 * is Constants.strZhinan with the stored userName appended as the phone query parameter.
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
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.SharedFileUtil;

public class WebViewActivity extends Activity {
	WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewlayout);
		MyApplication.addActivity(this);
		TextView view = (TextView) this.findViewById(R.id.disText);
		ImageView backBut = (ImageView) this.findViewById(R.id.butback);
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();

			}
		});
		webView = (WebView) this.findViewById(R.id.webview);
		// UTF-8 is only the fallback for pages that declare no encoding of their own.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		
		SharedFileUtil fileUtil=new SharedFileUtil(getApplicationContext());
		// With no saved userName this is "", so the URL ends in "phone=" with no value.
		String phone=fileUtil.getData("userName", "");
		webView.loadUrl(Constants.strZhinan+"?"+"phone="+phone);
	}

}
