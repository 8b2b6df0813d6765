/*
 * Referral hub screen. It shows the user's own code (the letter A plus the stored phone) and opens
 * the reward, code, fan-list and referrer screens. It also lets the user enter or scan a referral
 * code once. initData shows a progress dialog and fetches the user's record on a worker thread,
 * and handler case 0 stores any non-empty tuijiancode, which the save button checks to refuse a
 * second code. saveUser posts the entered code as phone1, and case 1 reports the outcome. Each
 * worker sends its message from finally, carrying either the server reply or "-1" after an
 * exception.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecommendActivity extends Activity {
	
	Activity thisActivity =this;
	EditText editCode;
	ImageView imgSaomiao;
	Button btnSave;	
	/**
	 * Shows the user's own referral code, built in onCreate.
	 */
	TextView textTjm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend);
        
        MyApplication.addActivity(this);
        
		TextView  disTextView = (TextView) findViewById(R.id.disText);
	    editCode = (EditText) findViewById(R.id.editCode);
		imgSaomiao = (ImageView) findViewById(R.id.imgSaomiao);
		btnSave = (Button) findViewById(R.id.btnSave);
		textTjm = (TextView) findViewById(R.id.textTjm);
		
		RelativeLayout layoutJiangli = (RelativeLayout) findViewById(R.id.layoutJiangli);
		LinearLayout layoutTjm = (LinearLayout) findViewById(R.id.layoutTjm);
		RelativeLayout layoutUser = (RelativeLayout) findViewById(R.id.layoutUser);
		RelativeLayout layoutKuaidiyuan = (RelativeLayout) findViewById(R.id.layoutKuaidiyuan);
		RelativeLayout layoutRecomded = (RelativeLayout) findViewById(R.id.layoutRecomded);
		
		
		
		 disTextView.setText("推荐中心");
		 
		 // fileUtil is declared further down, but field initializers run at construction, before
		 // onCreate, so this assignment is not overwritten.
		 fileUtil = new SharedFileUtil(getApplicationContext());
		 String userPhone = fileUtil.getData("userName", "");
		 // The code is "A" before the stored userName: a stored 123 shows A123, and empty storage
		 // shows just A.
		 textTjm.setText("A"+userPhone);
		 
		 ImageView backBut = (ImageView) findViewById(R.id.butback);
		 backBut.setOnClickListener(new OnClickListener() {
			   public void onClick(View v) {
			    finish();
			   }
			  });
		//扫码设置
		imgSaomiao.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(thisActivity, MipcaActivityCapture.class);
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(openCameraIntent, 1);
				
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				String streditCode = editCode.getText().toString();
				// tuijiancode is filled only by handler case 0, so until the load reply arrives
				// this check passes. The already-set check runs before the empty-field check.
				if(!"".equals(tuijiancode))
				{
					Toast.makeText(thisActivity, "您已经设置过推荐码了!",Toast.LENGTH_SHORT).show();
				}
				else if("".equals(streditCode))
				{
					Toast.makeText(thisActivity, "请填写推荐码!",Toast.LENGTH_SHORT).show();
				}
				else
				{
					saveUser();
				}
			}
		});
		
		layoutJiangli.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent it = new Intent();
				it.setClass(thisActivity, RewardActivity.class);
				startActivity(it);
			}
		});
		
		//推荐码我的推荐
		layoutTjm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent it = new Intent();
				it.setClass(thisActivity, MyTuijianmaActivity.class);
				startActivity(it);
			}
		});
		
		//用户列表
		layoutUser.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent it = new Intent();
				it.setClass(thisActivity, MyFensiActivity.class);
				// MyFensiActivity opens with type "0" here and "1" for the courier row below; that
				// activity decides what each value selects.
				it.putExtra("type", "0");
				startActivity(it);
			}
		});
		
		//快递员列表
		layoutKuaidiyuan.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent it = new Intent();
				it.setClass(thisActivity, MyFensiActivity.class);
				it.putExtra("type", "1");
				startActivity(it);
			}
		});
		
		//推荐我的快递员
		layoutRecomded.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) {
				
				Intent it = new Intent();
				it.setClass(thisActivity, RecomdedActivity.class);
				startActivity(it);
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
    	int width = matrix.getWidth();
    	int height = matrix.getHeight();
    	//二维矩阵转为一维像素数组,也就是一直横着排了
    	int[] pixels = new int[width * height];
    	for (int y = 0; y < height; y++) {
    		for (int x = 0; x < width; x++) {
    			if(matrix.get(x, y)){
    				pixels[y * width + x] = 0xff000000;
    			}
    		}
    	}
    	
    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    	return bitmap;
    } 
    
    public void initData()
    {

    	// Shown before the thread starts; handler cases 0 and 1 cancel DialogUtil.progressdialog.
    	DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		new Thread(new Runnable() { 
		    public void run() { 

			String result = "";
			try{
				 SharedFileUtil  sharedFileUtil =new SharedFileUtil(getApplicationContext());
				 String userPhone = sharedFileUtil.getData("userName", "");
				 String pwd = sharedFileUtil.getData("userPass", "");
				 Map<String, String> parmap = new HashMap<String, String>();
				 parmap.put("phone", userPhone);
				 parmap.put("pwd", pwd);
				 // Both requests in this class send type "1" along with the stored phone and
				 // password.
				 parmap.put("type", "1");
				 result = ServerCon.sendMessage(Constants.strUsertuijian, "post",parmap);

				 // Returning here does not skip finally, so the reply in result is still sent as
				 // message 0.
				 return;
	          }
			 catch(Exception ex)
			 {
				// "-1" is the failure marker the handler checks before parsing.
				result = "-1";
			 ex.printStackTrace();	
			 }
			finally 
			{
	        	 // A null reply from sendMessage arrives as a null obj; case 0 then only closes
	        	 // the dialog.
	        	 Message msg = handler.obtainMessage(0);
                 msg.obj = result;
                 msg.sendToTarget();
			}
		    }
		}).start();
    }
    
    public void saveUser()
    {

		new Thread(new Runnable() { 
		    public void run() { 

			String result = "";
			try{
				 SharedFileUtil  sharedFileUtil =new SharedFileUtil(getApplicationContext());
				 String userPhone = sharedFileUtil.getData("userName", "");
				 String pwd = sharedFileUtil.getData("userPass", "");
				 Map<String, String> parmap = new HashMap<String, String>();
				 parmap.put("phone", userPhone);
				 parmap.put("pwd", pwd);
				 // phone1 is the entered code, read from the field when the request is built.
				 parmap.put("phone1", editCode.getText().toString());
				 parmap.put("type", "1");
				 result = ServerCon.sendMessage(Constants.strCommandtuijian, "post",parmap);	
				 return;
	          }
			 catch(Exception ex)
			 {
			 result = "-1";
			 ex.printStackTrace();	
			 }
			finally 
			{
	        	 Message msg = handler.obtainMessage(1);
                 msg.obj = result;
                 msg.sendToTarget();
			}
		    }
		}).start();
    }
    
    SharedFileUtil fileUtil = null;
    /**
     * Empty means no referral code is known; only handler case 0 changes it.
     */
    String tuijiancode = "";
    private Handler handler = new Handler(){
    	
        public void handleMessage(Message msg) {
        	switch (msg.what) {
             case 0: {
            	 
            	 // Cancelled before any parsing, so the dialog closes whatever the reply holds.
            	 DialogUtil.progressdialog.cancel();
                 if (msg.obj != null) {      
                     try{
                    	 String result = (String) msg.obj;
                    	if(result != null)
                    	{
                        	
                        	if(!"-1".equals(result))
                        	{
                        		JSONObject jsonObject = new JSONObject(result);
                        		String json = jsonObject.getString("json");
                        		String strmsg = jsonObject.getString("msg");	
                        		if("success".equals(json))
                        		{
                        			// Only a non-empty code overwrites the field. A reply without
                        			// the key throws JSONException, which the catch below logs.
                        			if(!"".equals(jsonObject.getString("tuijiancode")))
                        			{
                        				tuijiancode = jsonObject.getString("tuijiancode");
                        			}
                        		}
                        	}
                        	else
                        	{
                            	Toast.makeText(thisActivity, "网络连接失败!",Toast.LENGTH_SHORT).show();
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
            	 
            	 // Cancelled first, like case 0, before the reply is examined.
            	 DialogUtil.progressdialog.cancel();
                 if (msg.obj != null) {      
                     try{
                    	 String result = (String) msg.obj;
                    	 if(result != null)
                    	 {
                         	if(!"-1".equals(result))
                         	{
                        		JSONObject jsonObject = new JSONObject(result);
                        		String json = jsonObject.getString("json");
                        		String strmsg = jsonObject.getString("msg");	
                        		if("success".equals(json))
                        		{
                        			// Success here does not call initData, so tuijiancode changes
                        			// only on a later load.
                        			if("ok".equals(strmsg))
                        			{
                        				Toast.makeText(thisActivity, "保存成功!",Toast.LENGTH_SHORT).show();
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
                         	else
                         	{
                            	Toast.makeText(thisActivity, "网络连接失败!",Toast.LENGTH_SHORT).show();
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
                    // Same parsing as in RecomdedActivity: "x?phone=123" fills the field with
                    // "123", and a result without '=' leaves it unchanged.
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
