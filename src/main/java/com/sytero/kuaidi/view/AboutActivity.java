/*
 * Shows an about screen with a fixed title, the app version from Constants.getVerName and a
 * tappable phone line that opens the dialer. It registers itself with MyApplication.addActivity,
 * and its back image only finishes it.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.MyApplication;

public class AboutActivity extends Activity{
	
	Activity thisActivity=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		MyApplication.addActivity(this);
		TextView disTextView=(TextView)findViewById(R.id.disText);
		TextView textVersion=(TextView)findViewById(R.id.textVersion);
		TextView textPhone=(TextView)findViewById(R.id.textPhone);
		
		disTextView.setText("关于我们");
		
		
		ImageView backBut=(ImageView)findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		
		textPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // ACTION_DIAL only fills the number into the dialer, so the user still has to
                    // place the call and no call permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.callPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
		
		textPhone.setText("联系电话："+Constants.callPhone);
		// The label shows whatever string getVerName returns for the application context.
		textVersion.setText(Constants.getVerName(getApplicationContext()));
		
	}
	
}
