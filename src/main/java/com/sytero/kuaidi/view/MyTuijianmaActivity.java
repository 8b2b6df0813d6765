/*
 * Builds a QR code for the download page with the stored phone as a query value, then draws it
 * pixel by pixel into an image view.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.SharedFileUtil;

/**
 * 我的推荐码：下载页加上本人手机号的二维码，扫码后取"="之后的手机号作为推荐码。
 */
public class MyTuijianmaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mytuijianma);
		MyApplication.addActivity(this);
		TextView disTextView = (TextView) findViewById(R.id.disText);
		disTextView.setText("我的推荐码");
		ImageView backBut = (ImageView) findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Reads the number saved as "userName". With none stored, the code ends in ?phone= with
		// nothing after it.
		String phone = new SharedFileUtil(getApplicationContext()).getData("userName", "");
		ImageView tjmImage = (ImageView) findViewById(R.id.tjmImage);
		try {
			// The phone is appended without URL encoding. The requested size is 400 by 400, and
			// the returned matrix gives the final dimensions.
			BitMatrix matrix = new MultiFormatWriter().encode(Constants.strDown + "?phone=" + phone, BarcodeFormat.QR_CODE, 400, 400);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					// Each set bit becomes a black pixel and each clear bit a white one, giving an
					// opaque ARGB bitmap.
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			tjmImage.setImageBitmap(bitmap);
		} catch (Exception ex) {
			// An encoding failure is only printed, leaving the image view without a bitmap.
			ex.printStackTrace();
		}
	}
}
