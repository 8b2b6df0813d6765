/*
 * Registers a new account from a phone number, an SMS code and a password. The send button posts
 * the phone through sendCodeAsync; on an "ok" reply it disables itself and updateBtn starts a
 * Timer whose task posts countdown messages to mHandler, which relabels the button on the UI
 * thread and re-enables it at zero. The next button validates the inputs, hashes the password into
 * strUserPass and posts the fields through nextAsync. On success, nextAsync stores the phone, the
 * hash, a flag and the returned id through SharedFileUtil and opens HomeActivity.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;
import com.sytero.kuaidi.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegstActivity extends Activity {
	Activity thisActivity = this;
	AlertDialog builder = null;
	Button nextBut;
	EditText userPhone;
	EditText userPass;
	EditText msgcode;
	Button btnSend;
	CheckBox checkIs;
	SharedFileUtil fileUtil=null;
	/**
	 * Holds the value returned by StringUtil.md5 once the form is submitted;
	 * nextAsync.onPostExecute saves this field rather than the text box, so the stored password is
	 * the same value that was sent.
	 */
	String strUserPass="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		setContentView(R.layout.regst);
		MyApplication.addActivity(this);
		
		TextView disTextView=(TextView) findViewById(R.id.disText);

		nextBut=(Button) findViewById(R.id.nextBut);
		btnSend=(Button) findViewById(R.id.btnSend);
		userPhone=(EditText) findViewById(R.id.userPhone);
		userPass=(EditText) findViewById(R.id.userPass);
		msgcode=(EditText) findViewById(R.id.msgcode);
		checkIs=(CheckBox) findViewById(R.id.checkIs);
		TextView xieyi=(TextView) findViewById(R.id.xieyi);
		
		disTextView.setText("用户注册");
		fileUtil=new SharedFileUtil(getApplicationContext());
		
		
		
		 // Prefills the phone box with the last stored user name, falling back to
		 // Constants.getPhoneNumber only when nothing is stored.
		 String strphone=fileUtil.getData("userName","");
		 if("".equals(strphone))
		 {
			 strphone=Constants.getPhoneNumber(getApplicationContext());
		 }
		
		 userPhone.setText(strphone);
		
		ImageView backBut=(ImageView) findViewById(R.id.butback);
		backBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
			
		});
		
		xieyi.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(thisActivity,XieyiActivity.class);
				startActivity(intent);
				
			}});
		nextBut.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				 // Checks run in this order and the first failure shows a toast and returns, so a
				 // valid phone with a one-character code never reaches the password or agreement
				 // checks.
				 final String strUserName=userPhone.getText().toString().trim();
				 strUserPass=userPass.getText().toString().trim();
				 String strMscode=msgcode.getText().toString().trim();
				
				 
				 if(!StringUtil.isCellphone(strUserName))
				 {
					Toast.makeText(thisActivity, "手机号码不正确！", Toast.LENGTH_SHORT).show();
					return;
				 }
				 if(strMscode.length()<2)
				 {
					 Toast.makeText(thisActivity, "验证码格式不正确!！", Toast.LENGTH_SHORT).show();
					 return;
				}
				 
				 if(strUserPass.length()<6)
				 {
					Toast.makeText(thisActivity, "密码最少6位！", Toast.LENGTH_SHORT).show();
					return;
				 }
				 if(!checkIs.isChecked())
				 {
					Toast.makeText(thisActivity, "阅读并同意协议才可以注册！", Toast.LENGTH_SHORT).show();
					return;
				 }
				 
				 Map<String, String> paramMap=new HashMap<String, String>();
				 // The field was just re-read from the text box, so tapping again after a failed
				 // submit hashes the typed password, not the earlier hash.
				 strUserPass=StringUtil.md5(strUserPass);
				 paramMap.put("phone", strUserName);
				 paramMap.put("pwd",  strUserPass);
				 paramMap.put("smscode",  strMscode);
				
				 new nextAsync().execute(paramMap);
			}});
		
		btnSend.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				 // Requesting a code needs only a phone number that passes StringUtil.isCellphone.
				 final String strUserName=userPhone.getText().toString().trim();
				 if(!StringUtil.isCellphone(strUserName))
				 {
					Toast.makeText(thisActivity, "手机号码不正确！", Toast.LENGTH_SHORT).show();
					return;
				 }
				 Map<String, String> paramMap=new HashMap<String, String>();
				 paramMap.put("phone", strUserName);
				 
				 new sendCodeAsync().execute(paramMap);
			}});
	}
	/**
	 * Seconds left in the resend countdown; updateBtn's timer task reads and decrements it, and
	 * copies its value into each message for mHandler.
	 */
	int count = 0; 
	
	/**
	 * Posts the registration map to Constants.strVipreg off the UI thread while a progress dialog
	 * is shown.
	 */
	class nextAsync extends AsyncTask<Map<String,String>, String, String>{


		@Override
		protected String doInBackground(Map<String, String>... params) {
			
			String str=null;
			try{
				// On an exception str stays null, and publishProgress("-2") makes onProgressUpdate
				// close the progress dialog and show the server error dialog.
				str = ServerCon.sendMessage(Constants.strVipreg, "post",params[0]);
				
			}catch(Exception err)
			{
				System.out.println("登录错误："+err.getMessage());
			
				publishProgress("-2");
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			
			DialogUtil.showProgressDialog(thisActivity, "正在提交,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try{
				
				 // After a failed request result is null, parsing throws, and the catch below only
				 // prints, so the error dialog from onProgressUpdate is all the user sees.
				 JSONObject jsonobj = new JSONObject(result);

			        String json = jsonobj.getString("json");

			        // Only json "success" with msg "ok" counts as registered; any other json
			        // value, or any other msg, is shown as the dialog text.
			        if("success".equals(json))
					{
			        	String msg = jsonobj.getString("msg");
			        	if("ok".equals(msg))
			        	{
			        		SharedFileUtil fileUtil=new SharedFileUtil(getApplicationContext());
			        		fileUtil.saveData("userName",userPhone.getText().toString().trim());
			        		fileUtil.saveData("userPass",strUserPass);
			        		fileUtil.saveData("isUser","1");
			        		fileUtil.saveData("id",jsonobj.getString("id"));
				        	   Toast.makeText(thisActivity, "注册成功！", Toast.LENGTH_SHORT).show();
				        	   
				        	   Intent intent = new Intent(thisActivity,HomeActivity.class);
								startActivity(intent);
								
								
								// Finishing removes registration from the back stack, so Back from
								// HomeActivity does not return here.
								finish();
			        		
			        	}else
			        	{
			        		DialogUtil.showDialog(thisActivity, msg, false);
			        	}
					

			        	
					}
			        else
					{
						 DialogUtil.showDialog(thisActivity, json, false);
					}
				
				 System.out.println("服务器返回1："+result);
			}catch(Exception ex)
			{
				System.out.println("错误："+ex.getMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String value=values[0];
			DialogUtil.progressdialog.cancel();
			if("-2".equals(value))
			{
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			}else
			{
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}
}
	
	/**
	 * Same flow as nextAsync, but posts only the phone number to Constants.strVipSmsSend and
	 * starts the resend countdown on success.
	 */
	class sendCodeAsync extends AsyncTask<Map<String,String>, String, String>{


		@Override
		protected String doInBackground(Map<String, String>... params) {
			
			String str=null;
			try{
				str = ServerCon.sendMessage(Constants.strVipSmsSend, "post",params[0]);
				
			}catch(Exception err)
			{
				System.out.println("登录错误："+err.getMessage());
			
				publishProgress("-2");
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			
			DialogUtil.showProgressDialog(thisActivity, "正在发送,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try{
				
				 JSONObject jsonobj = new JSONObject(result);

			        String json = jsonobj.getString("json");

			        if("success".equals(json))
					{
			        	String msg = jsonobj.getString("msg");
			        	if("ok".equals(msg))
			        	{
			        		    // 按钮不能点
			        		  btnSend.setEnabled(false);
			        		  
			        		    // The button stays disabled until mHandler handles the countdown's
			        		    // final message.
			        		    updateBtn();


			        	}else
			        	{
			        		DialogUtil.showDialog(thisActivity, msg, false);
			        	}
					

			        	
					}
			        else
					{
						 DialogUtil.showDialog(thisActivity, json, false);
					}
				
				 System.out.println("服务器返回1："+result);
			}catch(Exception ex)
			{
				System.out.println("错误："+ex.getMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String value=values[0];
			DialogUtil.progressdialog.cancel();
			if("-2".equals(value))
			{
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			}else
			{
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}
}
	
	
	public void updateBtn() {
		// The task runs at once and then every 1000 ms: with count 30 down to 1 it posts what=1
		// carrying that count, giving thirty labels; on the 31st run count is 0 and it posts
		// what=2.
		count = 30;
	
	    // Each call creates a new Timer and stores it here so the what=2 branch of mHandler can
	    // cancel it.
	    mTimer = new Timer();

	    mTimer.schedule(new TimerTask() {

	      @Override
	      public void run() {

	        if (count >= 1) {
	          mHandler.obtainMessage(1, count, 0).sendToTarget();
	        } else {
	          
	          mHandler.sendEmptyMessage(2);


	        }
	        count--;

	      }
	    }, 0, 1000);
	  }

	// 倒计时 控制计时器
	public Timer mTimer;

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where the Timer thread's updates can touch btnSend.
	 */
	public Handler mHandler = new Handler() {

	  @Override
	  public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
	    	// arg1 is the count at the moment the timer task posted the message.
	    	btnSend.setText("" + msg.arg1 + "秒后可重新发送");

	      break;
	    case 2:
	      // 结束Timer计时器
	      if (mTimer != null) {
	        mTimer.cancel();
	        // Cleared so a later what=2 finds no timer and skips the cancel.
	        mTimer = null;
	      }
	    
	      btnSend.setEnabled(true);
	      btnSend.setText("重新发送");
	      break;
	   
	    }
	    super.handleMessage(msg);
	  };
	};
	
}
