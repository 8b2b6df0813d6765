/*
 * Fetches one order from the detail endpoint on a background task and fills the screen's text
 * views from its "dingdan" object. The task shows the shared progress dialog first. Both the
 * failure path and the result path cancel it through DialogUtil.progressdialog, so that field must
 * still hold this task's dialog.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情：按"dkid"向服务器取订单并显示。
 */
public class MyOrderItem extends Activity {
	/**
	 * Lets code inside the task and the listeners pass the activity as a Context.
	 */
	Activity thisActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorderitem);
		MyApplication.addActivity(this);
		TextView disTextView = (TextView) findViewById(R.id.disText);
		disTextView.setText("订单详情");
		ImageView backBut = (ImageView) findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Map<String, String> paramMap = new HashMap<String, String>();
		// A missing "dkid" extra is null, which ServerCon sends as an empty value.
		paramMap.put("dkid", getIntent().getStringExtra("dkid"));
		new initTask().execute(paramMap);
	}

	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	class initTask extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String value = null;
			try {
				value = ServerCon.sendMessage(Constants.strGetDingdan, "post", params[0]);
			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				// publishProgress moves the error dialog onto the UI thread. The "-2" value itself
				// is never read, and the returned null then goes on to onPostExecute.
				publishProgress("-2");
			}
			return value;
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				JSONObject jsonobj = new JSONObject(result);
				// Only a "json" equal to "success" fills the fields. Any other value shows the
				// server's "msg" in a dialog that the back key can't close.
				if ("success".equals(jsonobj.getString("json"))) {
					JSONObject dingdan = jsonobj.getJSONObject("dingdan");
					show(R.id.textCode, "订单号：" + dingdan.getString("cid"));
					show(R.id.textDate, "下单时间：" + dingdan.getString("createtime"));
					show(R.id.textTypeMsg, "订单状态：" + dingdan.getString("statusdesc"));
					show(R.id.textName, "寄件人：" + dingdan.getString("fromname"));
					// City and address are joined with no separator. For example, city X and
					// address Y show as XY.
					show(R.id.textAddress, "寄件地址：" + dingdan.getString("city") + dingdan.getString("address"));
					show(R.id.textToName, "收件人：" + dingdan.getString("toname"));
					show(R.id.textToPhone, "收件人电话：" + dingdan.getString("tophone"));
					show(R.id.textToAddress, "收件地址：" + dingdan.getString("toaddress"));
					show(R.id.textComName, "快递公司：" + dingdan.getString("com"));
					show(R.id.textComPhone, "快递员：" + dingdan.getString("name") + " " + dingdan.getString("kdyphone"));
					show(R.id.textJine, "金额：" + dingdan.getString("amount"));
					show(R.id.textRemark, "备注：" + dingdan.getString("remarks"));
				} else {
					DialogUtil.showDialog(thisActivity, jsonobj.getString("msg"), false);
				}
			} catch (Exception e) {
				System.out.println("错误：" + e.getMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			DialogUtil.progressdialog.cancel();
			DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
		}
	}
}
