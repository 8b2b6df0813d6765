/*
 * Shows a city list fetched from Constants.strGetKdCodes1 and returns the picked city to the
 * calling screen. loadData fetches the reply on a plain thread and hands it to the main-thread
 * handler as message 1. There getData turns it into letter header rows and city rows for a
 * CityListAdapter. Tapping a city row sets result code 3 with its "code" and "value", while the
 * back area and the Back key both return RESULT_CANCELED. The "type" extra only picks which
 * activity class the result Intent names.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytero.kuaidi.adapter.CityListAdapter;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityAction extends Activity {
	
	Activity thisActivity = this;
	ListView myListview;
	TextView textAddress;
	int page = 0;
	/**
	 * Stays null until getData builds it; the list has no rows before that, so item clicks only
	 * arrive after data has loaded.
	 */
	CityListAdapter cityAdapter = null;
	String type = "";//为"1"时返回寄件页面，否则返回查询页面
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city);
		MyApplication.addActivity(this);
		//获取页面数据
		type = this.getIntent().getStringExtra("type");
		
		myListview = (ListView)this.findViewById(R.id.mylist);
		RelativeLayout layoutback = (RelativeLayout) this.findViewById(R.id.layoutback);
		layoutback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This Intent only carries the result back to whoever started this screen;
				// setResult does not launch the named class.
				Intent intent = null;
				if("1".equals(type)){
					intent = new Intent(thisActivity, SendOrderActivity.class);
				}else{
					intent = new Intent(thisActivity, QueryMailActivity.class);
				}
				// Back returns RESULT_CANCELED with no extras; only a city pick returns code 3 with "code"
				// and "value".
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		//只有城市行（state为2）才返回结果，字母行不处理
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断点击的行的数据类型
				String state = ((HashMap)cityAdapter.getItem(position)).get("state").toString();
				if("2".equals(state)){
					String code = ((HashMap)cityAdapter.getItem(position)).get("code").toString();
					String value = ((HashMap)cityAdapter.getItem(position)).get("value").toString();
					
					System.out.println("打印城市:"+code);
					
					Intent intent = null;
					if("1".equals(type)){
						intent = new Intent(thisActivity, SendOrderActivity.class);
					}else{
						intent = new Intent(thisActivity, QueryMailActivity.class);
					}
					intent.putExtra("code", code);
					intent.putExtra("value", value);
					
					setResult(3, intent);
					finish();
				}
			}
		});
		
		loadData();
	}
	
	/**
	 * Back is handled only by the branch below; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("打印按键");
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("打印返回");
			Intent intent = null;
			if("1".equals(type)){
				intent = new Intent(thisActivity, SendOrderActivity.class);
			}else{
				intent = new Intent(thisActivity, QueryMailActivity.class);
			}
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;//return true;拦截事件传递,从而屏蔽back键。return false;不拦截事件,back键起作用。
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//加载数据
	private  void loadData(){
		new Thread(new Runnable() {
			@Override
	        public void run() {
				try {
					String result = ServerCon.sendMessage(Constants.strGetKdCodes1, "post",null);
					// The reply goes through the handler because getData touches the ListView; if
					// sendMessage throws, no message is sent and the list stays empty.
					Message msg = handler.obtainMessage(1);
					msg.obj = result;
					msg.sendToTarget();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there; only what 1 is handled, and null results are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (msg.obj != null) {
						String result = (String) msg.obj;
						getData(result);
					}
					break;
			}
		}
	};
	//显示服务器结果,解析添加到界面上
	public void getData(String result) {
		try {
			//1.准备列表数据
			List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			//2.解析JSON
			if (result != null && !"".equals(result)) {
				JSONObject jsonObj = new JSONObject(result);
				// getJSONArray throws if either key is missing, which lands in the catch and
				// leaves the list unchanged.
				JSONArray citys = jsonObj.getJSONArray("kdcodes");
				JSONArray cityzimu = jsonObj.getJSONArray("kdcodeszimu");
				// Builds a flat list grouped by letter: for each entry of "kdcodeszimu", one
				// header row (state "1") followed by every city in "kdcodes" with the same "zimu"
				// (state "2"). For example, letters [A, B] with cities [B-city, A-city] give A,
				// A-city, B, B-city. Cities whose letter is absent from the letter array never
				// appear, and each letter rescans the whole city array.
				if (cityzimu != null && cityzimu.length() > 0) {
					
					for (int i = 0; i < cityzimu.length(); i++) {
						//获取字母
						JSONObject zimuJSON = cityzimu.getJSONObject(i);
						HashMap<String, Object> zimuMap = new HashMap<String, Object>();
						String zimu = zimuJSON.get("zimu").toString();
						zimuMap.put("value", zimu);
						zimuMap.put("state", "1");
						dataList.add(zimuMap);
						
						for (int j = 0; j < citys.length(); j++) {
							JSONObject cityJSON = citys.getJSONObject(j);
							String cizimu = cityJSON.get("zimu").toString();
							if (cizimu.equals(zimu)) {
								HashMap<String, Object> cityMap = new HashMap<String, Object>();
								cityMap.put("value", cityJSON.get("value"));
								cityMap.put("code", cityJSON.get("code"));
								cityMap.put("zimu", cityJSON.get("zimu"));
								cityMap.put("state", "2");
								dataList.add(cityMap);
							}
						}
					}
				}
				//显示列表
				cityAdapter = new CityListAdapter(getApplicationContext(), dataList);
				myListview.setAdapter(cityAdapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
