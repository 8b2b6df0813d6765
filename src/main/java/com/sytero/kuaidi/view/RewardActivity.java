/*
 * Shows the user's reward page in a WebView under a title bar with a back arrow, loading it by
 * posting the phone and password stored under userName and userPass in SharedFileUtil.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.SharedFileUtil;

public class RewardActivity extends Activity{
	WebView webView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		
		TextView disTextView=(TextView) findViewById(R.id.disText);
		ImageView backBut=(ImageView) findViewById(R.id.butback);
		backBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		disTextView.setText("我的奖励");
		
		webView=(WebView) findViewById(R.id.webview); 
		// UTF-8 is used for pages that do not declare their own charset.
		webView.getSettings().setDefaultTextEncodingName("utf-8"); 
		

		SharedFileUtil fileUtil=new SharedFileUtil(getApplicationContext());
		String phone=fileUtil.getData("userName","");
		// Missing values default to empty and are still sent; Uri.encode escapes characters such
		// as & and = so a value cannot split into extra fields.
		String pwd=fileUtil.getData("userPass","");
		// The login goes as the fields of a POST, so it stays out of the address, the history and the logs.
		 webView.postUrl(Constants.strTuijianjiangli, ("phone="+Uri.encode(phone)+"&pwd="+Uri.encode(pwd)).getBytes());	
		
	}
}
