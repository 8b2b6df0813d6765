/*
 * Shows tracking details for the number passed in the "nu" extra. onCreate gathers the stored user
 * phone and the "com" and "nu" extras into a parameter map. It also exposes an object named "demo"
 * to page scripts, whose clickOnAndroid ends the screen, and then runs getOrderTask. The task
 * posts the map to the detail service in the background, then on the UI thread closes the progress
 * dialog and loads a page for the URL-encoded number into the WebView. The back button, the
 * hardware back key and the script call each set result code 4 and finish, which the list screen
 * answers by reloading.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sytero.kuaidi.entity.SprCourier;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryMailDetails extends Activity {

	Activity					thisActivity	= this;
	private List<SprCourier>	list			= new ArrayList<SprCourier>();
	private ArrayAdapter<SprCourier>	adapter;

	// 快递公司下拉框
	Spinner						courierSpr;
	Button						btnQuer;										// 查询按钮
	// 快递单编号编辑
	EditText					editCode;

	SharedFileUtil				fileUtil;
	String						kdcode			= "";
	String                      userPhone="";

	ListView resultListView;

	String com,nu;
	TextView textMsg=null;
	WebView webView=null;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.querymaildetails);
		MyApplication.addActivity(this);
    
		webView=(WebView) findViewById(R.id.webview);
		resultListView = (ListView) findViewById(android.R.id.list);
	    textMsg = (TextView) findViewById(R.id.textMsg);
		fileUtil = new SharedFileUtil(getApplicationContext());
		ImageView backBut=(ImageView) findViewById(R.id.butback);
		backBut.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity,
						QueryMailActivity.class);
				// Result code 4 goes with an intent that has no extras; the list screen reloads on
				// its request code, not on this value.
				setResult(4, intent);
				finish();
			}
		});
		
		userPhone=fileUtil.getData("userName","");
		// The list screen passes only "nu", so com is null when opened from there.
		com=getIntent().getStringExtra("com");
		nu=getIntent().getStringExtra("nu");
		// The page is read as UTF-8 when it declares no encoding of its own.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Scripts must be on for the page to call demo.clickOnAndroid().
		webView.getSettings().setJavaScriptEnabled(true);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("phone", userPhone);
		paramMap.put("com", com);
		paramMap.put("nu",nu);
		System.out.println("打印一下："+userPhone+";"+com+";"+nu);
		webView.addJavascriptInterface (new Object()
		{
			public void clickOnAndroid()
			{
				Intent intent = new Intent(thisActivity,
						QueryMailActivity.class);
				setResult(4, intent);
				finish();
			}
		},"demo" );
		// This map arrives in doInBackground as params[0].
		new getOrderTask().execute(paramMap);
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(thisActivity,
					QueryMailActivity.class);
			setResult(4, intent);
			finish();
			return true;
		} 
		// Only back is consumed, and it finishes the screen; other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	class getOrderTask extends AsyncTask<Map<String, String>, String, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {

			String result = null;
			try {

				result = ServerCon.sendMessage(Constants.strGetKd, "post",
						params[0]);

			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				// Result stays null here. onProgressUpdate closes the dialog and shows the server
				// error, and afterwards onPostExecute still runs and loads the page.
				this.publishProgress("-2");

			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// 显示加载
			DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");

		}

		@Override
		protected void onPostExecute(String result) {
			/* 任务完成，通知主线程更新UI */
			// 关闭提示窗
			DialogUtil.progressdialog.cancel();
			try {
				// If nu is null, encode throws, and the catch only prints the error, so the
				// WebView stays blank.
				String url = "https://m.kuaidi100.com/result.jsp?nu="+URLEncoder.encode(nu, "UTF-8");
		        webView.loadUrl(url);
				
			}
			 catch (Exception ex) {
				System.out.println("错误："+ex.getMessage());
			}
			
			
		}

		/* 主线程设置进度值 */
		@Override
		protected void onProgressUpdate(String... values) {
			// 获取传进来的进度值
			String value = values[0];
			// 关闭提示窗
			DialogUtil.progressdialog.cancel();
			// Only "-2" is ever published by this task; any other value would be shown as the
			// dialog text.
			if ("-2".equals(value)) {
				DialogUtil
				.showDialog(thisActivity, "服务器交互错误！",
						false);
			}
			else DialogUtil
			.showDialog(thisActivity, value,
					false);
   
		}
	}

	/**
	 * Binds maps with "time" and "context" keys, putting the time in textCom and the text in
	 * textCode.
	 */
	class MyOrderAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>>	map	= null;
		Context								context;

		public MyOrderAdapter(Context con, ArrayList<HashMap<String, Object>> map) {
			this.map = map;
			this.context = con;
		}

		public int getCount() {
			return map.size();
		}

		public HashMap<String, Object> getItem(int position) {
			return map.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.querymailitem, null);
				holder = new ViewHolder();
				/* 得到各个控件的对象 */
				holder.textCom = (TextView) convertView.findViewById(R.id.textCom);
				holder.textCode = (TextView) convertView.findViewById(R.id.textCode);
				
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			/* 设置TextView显示的内容，即我们存放在动态数组中的数据 */
			final HashMap<String, Object> mapItem = map.get(position);
			holder.textCom.setText(mapItem.get("time").toString());
			holder.textCode.setText(mapItem.get("context").toString());
			return convertView;
		}

		public void addItem(HashMap<String, Object> newsitem) {
			map.add(newsitem);
		}

	}

	static class ViewHolder {
		TextView	textCom;

		TextView	textCode;
	}

}
