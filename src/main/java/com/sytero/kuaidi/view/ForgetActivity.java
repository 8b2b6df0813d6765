/*
 * Resets a password in two steps. btnSend posts the phone number to Constants.strzhVipSmsSend; a
 * reply with json "success" and msg "ok" unlocks forgetBut and starts a 30-second countdown on
 * btnSend. forgetBut then checks the phone, code and password, hashes the password with
 * StringUtil.md5 and posts all three to Constants.strVipsetnewwd. Success with msg "ok" opens
 * LoginActivity and closes this screen. The countdown runs on a Timer thread that posts to
 * mHandler, which updates or re-enables btnSend on the main thread.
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
import com.sytero.kuaidi.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码，页面
 */
public class ForgetActivity extends Activity{
	
	Activity thisActivity=this;
	EditText userPhone,userPass,msgcode;
	CheckBox checkIs;
	AlertDialog builder=null;
	Button btnSend,forgetBut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget);
		MyApplication.addActivity(this);
		TextView disTextView=(TextView)findViewById(R.id.disText);
		forgetBut=(Button)findViewById(R.id.forgetBut);
		btnSend=(Button)findViewById(R.id.btnSend);
		userPhone=(EditText)findViewById(R.id.userPhone);
		userPass=(EditText)findViewById(R.id.userPass);
		msgcode=(EditText)findViewById(R.id.msgcode);
		
		
		disTextView.setText("找回密码");
		// Stays disabled until sendCodeAsync reports a sent code, so a reset cannot be submitted
		// before a code was requested.
		forgetBut.setEnabled(false);
		
		
		ImageView backBut=(ImageView)findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
		
		
		forgetBut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String strUserName = userPhone.getText().toString().trim();
						String strUserPass = userPass.getText().toString().trim();
						String strMscode = msgcode.getText().toString().trim();
						// Checks run in the order phone, code, password, and only the first
						// failing one is shown; after trim the code needs at least 2 characters
						// and the password at least 6.
						if (!StringUtil.isCellphone(strUserName)) {
							Toast.makeText(thisActivity, "手机号码不正确！", Toast.LENGTH_SHORT).show();
						} else if(strMscode.length()<2){
						    Toast.makeText(thisActivity, "验证码格式不正确!！", Toast.LENGTH_SHORT).show();
						}else if(strUserPass.length()<6){
							Toast.makeText(thisActivity, "密码最少6位！", Toast.LENGTH_SHORT).show();
						} else {
							Map<String, String> paramMap = new HashMap<String, String>();
							// Only the StringUtil.md5 result goes into the "pwd" parameter; the
							// typed text itself is not put in the map.
							strUserPass=StringUtil.md5(strUserPass);
							
							paramMap.put("phone", strUserName);
							paramMap.put("pwd", strUserPass);
							paramMap.put("smscode", strMscode);
							new nextAsync().execute(paramMap);
						}
				
				
					}
				});
		
         btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        String strUserName = userPhone.getText().toString().trim();
				if (!StringUtil.isCellphone(strUserName)) {
						Toast.makeText(thisActivity, "手机号码不正确！", Toast.LENGTH_SHORT).show();
				 } else{
						Map<String,String> paramMap=new HashMap<String, String>();
						paramMap.put("phone", strUserName);
						new sendCodeAsync().execute(paramMap);
				  }
			  }
		}); 
         
   }
	
	///////////////////////
	int count = 0;
	public Timer mTimer;
    //处理定时器发来的倒计时消息
	public Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 1://更新按钮
				// arg1 is count as the timer task sent it, before it decrements it.
				btnSend.setText(msg.arg1+"秒后可重新发送");
				break;
			case 2://关闭定时任务
    			// The null check matters because the timer can fire again before this message is
    			// handled, posting a second what 2 after the first has already cancelled it.
    			if (mTimer!=null) {
    				mTimer.cancel();
            		mTimer=null;
    			}
    			btnSend.setEnabled(true);
    			btnSend.setText("重新发送");
				break;
			default:
				break;
			}
    		super.handleMessage(msg);
    	};
	};
	
	public void updateBtn(){
		// Trace: count starts at 30, and the first run fires at once and shows 30. Each second
		// shows one less until the 30th run shows 1. The 31st run, at count 0, posts what 2, which
		// cancels the timer and re-enables the button with its resend text.
		count = 30;
		//每秒倒计时一次
		mTimer= new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(count>=1){
					mHandler.obtainMessage(1, count, 0).sendToTarget();
				}else{
					mHandler.sendEmptyMessage(2);
				}
				// Decrementing after the check lets the countdown reach 1 on screen before the
				// stop message is sent at 0.
				count--;
			}
		}, 0, 1000);//立即开始，每秒执行一次
	}
	///////////////////////
	
	/**
	 *定一个异步任务，用来提交新密码
	 */
	class nextAsync extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String value=null;
			try {
				value=ServerCon.sendMessage(Constants.strVipsetnewwd,"post",params[0]);
			} catch(Exception e){
				System.out.println("登录错误："+e.getMessage());
				// Progress "-2" makes onProgressUpdate close the loading dialog and show a server
				// error; value stays null for onPostExecute.
				publishProgress("-2");
			}
			return value;
		}
		
		@Override
		protected void onPreExecute() {
			//显示加载层
			DialogUtil.showProgressDialog(thisActivity, "正在提交,请稍后...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			//解析json结果
			try {
					// Any parse failure is only printed, and the user sees no further message;
					// this covers a missing "json" key, or a missing "msg" when json is "success".
					JSONObject jsonobj=new JSONObject(result);
					String json=jsonobj.getString("json");
					if("success".equals(json)){
						String msg=jsonobj.getString("msg");
						if("ok".equals(msg)){
							Toast.makeText(thisActivity, "找回密码成功请登陆！", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(thisActivity, LoginActivity.class);
							startActivity(intent);
							finish();
						}else{
							DialogUtil.showDialog(thisActivity, msg, false);
						}
					}else{
						// When json is not "success", its own text is shown in the dialog.
						DialogUtil.showDialog(thisActivity, json, false);
					}
					System.out.println("服务器返回1："+result);
			} catch (Exception e) {
				System.out.println("错误："+e.getMessage());
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			String value=values[0];
			DialogUtil.progressdialog.cancel();
			if("-2".equals(value)){
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			}else{
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}
	}
	
  /**
	*定一个异步任务，用来发送短信验证码
	*/
	class sendCodeAsync extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String value=null;
			try {
				value=ServerCon.sendMessage(Constants.strzhVipSmsSend,"post",params[0]);
			} catch(Exception e){
				System.out.println("登录错误："+e.getMessage());
				publishProgress("-2");
			}
			return value;
		}
		
		@Override
		protected void onPreExecute() {
			//显示加载层
			DialogUtil.showProgressDialog(thisActivity, "正在发送,请稍后...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			//解析json结果
			try {
					JSONObject jsonobj=new JSONObject(result);
					String json=jsonobj.getString("json");
					if("success".equals(json)){
							String msg=jsonobj.getString("msg");
							if("ok".equals(msg)){
								// btnSend is disabled here, and only mHandler's what 2 enables it
								// again once the countdown ends.
								forgetBut.setEnabled(true);
								btnSend.setEnabled(false);
								updateBtn();
							}else{
								DialogUtil.showDialog(thisActivity, msg, false);
							}
					}else{
						DialogUtil.showDialog(thisActivity, json, false);
					}
					System.out.println("服务器返回1："+result);
			} catch (Exception e) {
				System.out.println("错误："+e.getMessage());
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			String value=values[0];
			DialogUtil.progressdialog.cancel();
			if("-2".equals(value)){
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			}else{
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}
		
	}
	
	
	
	
}
