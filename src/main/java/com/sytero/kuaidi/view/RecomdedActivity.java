/*
 * Lets the signed-in user see or set the courier who referred them. On creation, initData posts
 * the stored phone on a worker thread. The handler, running on the UI thread, then either shows
 * the referrer's company, name, phone and a QR code made by Create2DCode, or shows the entry form.
 * Typing or scanning a phone and pressing save runs saveUser, and a fully successful save calls
 * initData again to refresh. Worker threads reach the views only through handler messages 0 (load
 * reply), 1 (save reply) and 2 (exception).
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecomdedActivity extends Activity {
	
	Button btnSave;
	/**
	 * setLayout holds the entry form and myLayout the referrer details; handler case 0 shows one
	 * and hides the other, depending on the load reply.
	 */
	LinearLayout setLayout,myLayout;
	TextView txtName,txtPhone,txtCom;
	Activity thisActivity =this;
	EditText editCode = null;
	ImageView tjmImage;
	/**
	 * Referrer phone from the last successful load; it stays empty until then, so tapping txtPhone
	 * does nothing before data arrives.
	 */
	String phone = "";
	ImageView imgSaomiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recomded);
        
        MyApplication.addActivity(this);
        
		TextView  disTextView = (TextView) findViewById(R.id.disText);
		setLayout = (LinearLayout) findViewById(R.id.setLayout);
		myLayout = (LinearLayout) findViewById(R.id.myLayout);
		editCode = (EditText) findViewById(R.id.editCode);
		txtName = (TextView) findViewById(R.id.txtName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtCom = (TextView) findViewById(R.id.txtCom);
		tjmImage = (ImageView) findViewById(R.id.tjmImage);
		imgSaomiao = (ImageView) findViewById(R.id.imgSaomiao);
		btnSave = (Button) findViewById(R.id.btnSave);
		
		 disTextView.setText("推荐码设置");
		 ImageView backBut = (ImageView) findViewById(R.id.butback);
		 backBut.setOnClickListener(new OnClickListener() {
			   public void onClick(View v) {
			    finish();
			   }
			  });
		btnSave.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				String strEditCode = editCode.getText().toString(); 
				// Only an exactly empty field is rejected; any other text, spaces included, goes
				// to saveUser.
				if("".equals(strEditCode))
				{
					Toast.makeText(thisActivity, "请输入推荐快递员手机号!",Toast.LENGTH_SHORT).show();
				}
				else
				{
					saveUser();
				}
			}
		});
		//扫码设置
		imgSaomiao.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(thisActivity, MipcaActivityCapture.class);
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is the value onActivityResult matches to read the scanned text.
				startActivityForResult(openCameraIntent, 1);
				
			}
		});
		
		txtPhone.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				if(!"".equals(phone))
				{
					 // ACTION_DIAL opens the dialer with the number filled in but does not place
					 // the call.
					 Intent intent = new Intent(Intent.ACTION_DIAL,
		                        Uri.parse("tel:" +phone));
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                RecomdedActivity.this.startActivity(intent);
				}

			}
		});
		
		initData();
		
    }
    
    
    /**
     * 生成二维码
     */
    public Bitmap Create2DCode(String content) throws WriterException {
    	//生成二维矩阵,编码时指定大小
    	BitMatrix matrix =new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400);
    	// Sizes are taken from the matrix rather than the 400 requested, so the pixel array always
    	// matches what the writer returned.
    	int width = matrix.getWidth();
    	int height = matrix.getHeight();
    	//二维矩阵转为一维像素数组,也就是一直横着排了
    	int[] pixels = new int[width * height];
    	for (int y = 0; y < height; y++) {
    		for (int x = 0; x < width; x++) {
    			if(matrix.get(x, y)){
    				// Row-major index: at width 400, x=3 and y=2 land at 2*400+3=803. Unset
    				// entries stay 0, which is fully transparent in ARGB_8888, and set modules
    				// become opaque black.
    				pixels[y * width + x] = 0xff000000;
    			}
    		}
    	}
    	
    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	// Stride equals width because each row is packed back to back in pixels.
    	bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    	return bitmap;
    } 
    
    /**
     * Sends the stored userName as phone to Constants.strUserTuijian on a new thread, since
     * Android forbids network calls on the main thread. The raw reply goes to handler case 0 and
     * any exception to case 2.
     */
    public void initData()
    {

		new Thread(new Runnable() { 
		    public void run() { 

			try{
				 SharedFileUtil  sharedFileUtil =new SharedFileUtil(getApplicationContext());
				 String userPhone = sharedFileUtil.getData("userName", "");
				 Map<String, String> parmap = new HashMap<String, String>();
				 parmap.put("phone", userPhone);
				 String result = ServerCon.sendMessage(Constants.strUserTuijian, "post",parmap);	
				 Message msg = handler.obtainMessage(0);
                 msg.obj = result;
                 msg.sendToTarget();		
	          }
			 catch(Exception ex)
			 {
			 ex.printStackTrace();	
			 handler.sendEmptyMessage(2);
			 }
		    }
		}).start();
    }
    
    /**
     * Posts the stored phone plus the current editCode text as kdyphone to
     * Constants.strSettuijian; the reply goes to case 1 and an exception to case 2.
     */
    public void saveUser()
    {

		new Thread(new Runnable() { 
		    public void run() { 

			try{
				 SharedFileUtil  sharedFileUtil =new SharedFileUtil(getApplicationContext());
				 String userPhone = sharedFileUtil.getData("userName", "");
				 Map<String, String> parmap = new HashMap<String, String>();
				 parmap.put("phone", userPhone);
				 parmap.put("kdyphone", editCode.getText().toString());
				 String result = ServerCon.sendMessage(Constants.strSettuijian, "post",parmap);	
				 Message msg = handler.obtainMessage(1);
                 msg.obj = result;
                 msg.sendToTarget();		
	          }
			 catch(Exception ex)
			 {
			 ex.printStackTrace();	
			 handler.sendEmptyMessage(2);
			 }
		    }
		}).start();
    }
    
    /**
     * Built with the default constructor on the UI thread, so it is bound to the main looper and
     * handleMessage may touch views.
     */
    private Handler handler = new Handler(){
    	
        public void handleMessage(Message msg) {
        	switch (msg.what) {
             case 0: {
                 if (msg.obj != null) {           	
                     try{
                    	 String result = (String) msg.obj;
                    	if(result != null)
                    	{
                    		JSONObject jsonObject = new JSONObject(result);
                    		String json = jsonObject.getString("json");
                    		String strmsg = jsonObject.getString("msg");	
                    		
                    		// Details are shown only when json is "success" and msg is "ok". A
                    		// reply missing any key read here throws JSONException, which the
                    		// catch only logs, so both layouts stay as they were.
                    		if("success".equals(json)&&"ok".equals(strmsg))
                    		{
                    			JSONObject tuijianObj = jsonObject.getJSONObject("tuijianinfo");
                    			setLayout.setVisibility(View.GONE);
                    			myLayout.setVisibility(View.VISIBLE);
                    			
                    			// Kept for the dial action on txtPhone.
                    			phone = tuijianObj.getString("phone");
                    			txtCom.setText("快递公司："+tuijianObj.getString("com"));
                    			txtName.setText("快递员姓名："+tuijianObj.getString("name"));
                    			txtPhone.setText("快递员手机号:"+tuijianObj.getString("phone"));
                    			// The code encodes Constants.strDown, "?phone=" and the phone.
                    			// onActivityResult keeps the text after the last '=', so scanning
                    			// such a code yields just the phone.
                    			Bitmap bitmap = Create2DCode(Constants.strDown+"?phone="+tuijianObj.getString("phone"));
                    			tjmImage.setImageBitmap(bitmap);
                    		}
                    		else
                    		{
                    			myLayout.setVisibility(View.GONE);
                    			setLayout.setVisibility(View.VISIBLE);
                    		}
                    	
                    	}					
                   	
                    }
                    catch(Exception ex)
               	 {
                    ex.printStackTrace();
               	 }
                 }
                 break;
             }
             case 1: {
            	 
                 if (msg.obj != null) {           	
                     try{
                    	 String result = (String) msg.obj;
                    	if(result != null)
                    	{
                    		JSONObject jsonObject = new JSONObject(result);
                    		String json = jsonObject.getString("json");
                    		String strmsg = jsonObject.getString("msg");	
                    		// Any reply other than success plus ok shows the server's msg text
                    		// unchanged.
                    		if("success".equals(json))
                    		{
                    			if("ok".equals(strmsg))
                    			{
                    				Toast.makeText(thisActivity, "保存成功!",Toast.LENGTH_SHORT).show();
                    				// Reloading makes case 0 swap the form for the referrer
                    				// details.
                    				initData();
                    			}
                    			else
                    			{
                    				Toast.makeText(thisActivity, strmsg,Toast.LENGTH_SHORT).show();
                    			}
                    		}
                    		else
                    		{
                    			Toast.makeText(thisActivity, strmsg,Toast.LENGTH_SHORT).show();
                    		}
                    	}					
                   	
                    }
                    catch(Exception ex)
               	 {
                    ex.printStackTrace();
               	 }
                 }
                 break;
             }
             // Sent by the catch in either worker thread, so one toast covers both load and save
             // failures.
             case 2: {
            	 Toast.makeText(thisActivity, "服务器交互错误！",Toast.LENGTH_SHORT).show();
            	 break;
             }
         
        	}
        }
	};
	  /**
     * 处理扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
            case 1:
                if (resultCode == RESULT_OK) {
                	
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // Keeps only the text after the last '='; for example "x?phone=123" gives
                    // "123". A result with no '=' is ignored and the field keeps its old text.
                    if(result!=null&&result.lastIndexOf("=")>-1)
                    {
                    	result =result.substring(result.lastIndexOf("=")+1, result.length());
                    	editCode.setText(result);
                    }
 
                }
                break;
        }
    }
}
