/*
 * Collects feedback text and posts it to Constants.strFankui with the stored "userName" value as
 * phone and a fixed type of "0". The submit button checks the text, builds the parameter map and
 * starts initTask. initTask shows a progress dialog and sends the request on a background thread.
 * Back on the UI thread it reads the reply's "json" field to choose between a success toast, which
 * also clears the box, and a failure toast.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class AdviceActivity extends Activity{
	
	Activity thisActivity=this;
	EditText editDesc;
	Button btnSub;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advice);
		MyApplication.addActivity(this);
		TextView disTextView=(TextView)findViewById(R.id.disText);
		editDesc=(EditText)findViewById(R.id.editDesc);
		btnSub=(Button)findViewById(R.id.btnSub);
		
		disTextView.setText("意见反馈");
		
		ImageView backBut=(ImageView)findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdviceActivity.this.finish();
			}
		});
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone comes from shared data under "userName"; when nothing is stored it
				// falls back to "", and the feedback is still sent.
				SharedFileUtil shared=new SharedFileUtil(getApplicationContext());
				String phone=shared.getData("userName","");
				
				String desc=editDesc.getText().toString().trim();
				// Because of trim, input made only of spaces counts as empty and is rejected with
				// a toast before any request.
				if(desc==null||"".equals(desc)){
					Toast.makeText(thisActivity, "请填写意见！", Toast.LENGTH_SHORT).show();
				}else{
					Map<String,String> paramMap=new HashMap<String, String>();
					paramMap.put("phone", phone);
					paramMap.put("desc", desc);
					paramMap.put("type", "0");
				    new initTask().execute(paramMap);
				}
			}
		});
   }
	
	/**
	 * 异步任务,提交意见
	 */
	class initTask extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String value=null;
			try {
				value=ServerCon.sendMessage(Constants.strFankui,"post",params[0]);
			} catch(Exception e){
				System.out.println("登录错误："+e.getMessage());
				// On failure the UI thread gets progress "-2", which closes the dialog and shows a
				// server error; value stays null, so onPostExecute then skips parsing.
				publishProgress("-2");
			}
			return value;
		}
		
		@Override
		protected void onPreExecute() {
			//显示加载层
			DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			//解析json结果
			try {
				// A null reply or the literal text "null" produces no toast at all.
				if(result!=null&&!"null".equals(result)){
					JSONObject jsonobj=new JSONObject(result);
					String json=jsonobj.getString("json");
					// The result is unused, but a reply without "msg" throws JSONException here,
					// so the catch runs and no toast appears.
					jsonobj.getString("msg");
					if("success".equals(json)){
						editDesc.setText("");
						Toast.makeText(thisActivity, "提交成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(thisActivity, "提交失败！", Toast.LENGTH_SHORT).show();
					}
				}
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
