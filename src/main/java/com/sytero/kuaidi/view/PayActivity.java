/*
 * Runs three requests, an order detail fetch, a payment and an abandon, through one task class
 * that keeps the endpoint it was built with. onPostExecute compares that endpoint to decide how to
 * read the reply. The detail fetch fills a summary text, while a successful payment or abandon
 * moves to another screen and finishes this one.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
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
 * 付款：显示订单"cid"，提交与快递员商定的金额后订单关闭并回到首页；也可放弃订单。
 */
public class PayActivity extends Activity implements View.OnClickListener {
	Activity thisActivity = this;
	/**
	 * Replaced by the intent's "cid" in onCreate and sent with every request. A missing extra
	 * makes it null, which is sent as an empty value.
	 */
	String cid = "";
	TextView textDesc;
	EditText editCode;
	Button btnPay, btnFq;
	SharedFileUtil fileUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay);
		MyApplication.addActivity(this);
		fileUtil = new SharedFileUtil(getApplicationContext());
		TextView disTextView = (TextView) findViewById(R.id.disText);
		disTextView.setText("付款");
		textDesc = (TextView) findViewById(R.id.textDesc);
		editCode = (EditText) findViewById(R.id.editCode);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnFq = (Button) findViewById(R.id.btnFq);
		btnPay.setOnClickListener(this);
		btnFq.setOnClickListener(this);
		ImageView backBut = (ImageView) findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back opens HomeActivity and then finishes, instead of only returning.
				startActivity(new Intent(thisActivity, HomeActivity.class));
				finish();
			}
		});

		cid = getIntent().getStringExtra("cid");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cid", cid);
		// The detail fetch sends "cid", a different key from the "dkid" that MyOrderItem sends to
		// the same endpoint.
		new payTask(Constants.strGetDingdan).execute(paramMap);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cid", cid);
		if (v == btnPay) {
			String amount = editCode.getText().toString().trim();
			// The amount is trimmed and only checked for emptiness; its format is left to the
			// server.
			if ("".equals(amount)) {
				Toast.makeText(thisActivity, "请填写与快递员商定的金额！", Toast.LENGTH_SHORT).show();
				return;
			}
			paramMap.put("amount", amount);
			new payTask(Constants.strPay).execute(paramMap);
		} else if (v == btnFq) {
			paramMap.put("fromphone", fileUtil.getData("userName", ""));
			paramMap.put("type", "2");// 2：放弃订单
			new payTask(Constants.strUserokdelcancal).execute(paramMap);
		}
	}

	/**
	 * Posts to url; the reply is handled by which request it answers.
	 */
	class payTask extends AsyncTask<Map<String, String>, String, String> {
		final String url;

		payTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String value = null;
			try {
				value = ServerCon.sendMessage(url, "post", params[0]);
			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				// The error dialog is shown from onProgressUpdate on the UI thread, and
				// onPostExecute still runs with a null result.
				publishProgress("-2");
			}
			return value;
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(thisActivity, "正在处理,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				JSONObject jsonobj = new JSONObject(result);
				// A reply whose "json" isn't "success" shows "msg" in a dialog for every endpoint.
				// Past that check, payment and abandon also need "msg" equal to "ok"; otherwise
				// "msg" is shown as a toast.
				if (!"success".equals(jsonobj.getString("json"))) {
					DialogUtil.showDialog(thisActivity, jsonobj.getString("msg"), false);
				} else if (url.equals(Constants.strGetDingdan)) {
					JSONObject dingdan = jsonobj.getJSONObject("dingdan");
					textDesc.setText("订单号：" + dingdan.getString("cid") + "\n快递公司：" + dingdan.getString("com")
							+ "\n快递员：" + dingdan.getString("name") + " " + dingdan.getString("kdyphone")
							+ "\n订单状态：" + dingdan.getString("statusdesc"));
				} else if (!"ok".equals(jsonobj.getString("msg"))) {
					Toast.makeText(thisActivity, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();
				} else if (url.equals(Constants.strPay)) {
					Toast.makeText(thisActivity, "付款成功！", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(thisActivity, HomeActivity.class));
					finish();
				} else {
					// On a successful abandon, the stored "num" value is blanked before
					// SendOrderActivity opens.
					fileUtil.saveData("num", "");
					startActivity(new Intent(thisActivity, SendOrderActivity.class));
					finish();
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
