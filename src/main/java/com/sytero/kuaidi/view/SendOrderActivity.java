/*
 * Collects a courier pickup order from a form and posts it to the server in a background task.
 * onCreate wires the views and prefills fields from values a past successful order saved. It then
 * overwrites the city field from the current map location when one exists. The order button checks
 * a stored flag and the required fields, then builds a parameter map with coordinates and the
 * company code that onActivityResult sets. It runs sendOrderTask, which on an "ok" reply saves the
 * form values for the next visit and opens ServiceOrderActivity with the order number. Back, on
 * screen or hardware, goes to HomeActivity.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytero.kuaidi.entity.SprCourier;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendOrderActivity extends Activity {
	/**
	 * Holds the outer instance so the anonymous listeners and inner tasks can use it as a Context.
	 */
	Activity thisActivity = this;
	private ArrayAdapter<SprCourier> adapter;
	/**
	 * Filled by initTask1 with one SprCourier per JSON entry; the shown code only appends to it
	 * and never clears it.
	 */
	private List<SprCourier> list = new ArrayList<SprCourier>();

	Button btnSet = null;
	EditText editAddress;
	EditText editRemark;
	EditText editSjrUserName;
	EditText editSjrPhone;
	EditText editSjrAddress;
	LinearLayout layoutSjr = null;
	TextView editCom;
	EditText cityAddress;
	Button btnSelectCom;
	EditText editPhone1;
	EditText editUserName;
	TextView textHuodong;
	SharedFileUtil fileUtil;
	/**
	 * Company code sent as "com"; it starts empty and changes only in onActivityResult, so an
	 * order placed before any pick sends an empty code.
	 */
	String rescode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendorder);
		MyApplication.addActivity(this);
		TextView disTextView = (TextView) findViewById(R.id.disText);
		textHuodong = (TextView) findViewById(R.id.textHuodong);
		cityAddress = (EditText) findViewById(R.id.cityAddress);
		editAddress = (EditText) findViewById(R.id.editAddress);

		editUserName = (EditText) findViewById(R.id.editUserName);
		editRemark = (EditText) findViewById(R.id.editRemark);
		editCom = (TextView) findViewById(R.id.editCom);
		Button btnOrder = (Button) findViewById(R.id.btnOrder);
		btnSet = (Button) findViewById(R.id.btnSet);
		btnSelectCom = (Button) findViewById(R.id.btnSelectCom);
		layoutSjr = (LinearLayout) findViewById(R.id.layoutSjr);

		editSjrUserName = (EditText) findViewById(R.id.editSjrUserName);
		editSjrPhone = (EditText) findViewById(R.id.editSjrPhone);
		editSjrAddress = (EditText) findViewById(R.id.editSjrAddress);
		disTextView.setText("叫快递");
		ImageView backBut = (ImageView) findViewById(R.id.butback);
		Intent i = this.getIntent();
		String huodong = i.getStringExtra("huodong");
		// The extra may carry the literal text "null", which is handled the same as a missing
		// extra.
		if (huodong != null && !"null".equals(huodong)) {
			textHuodong.setText(huodong);
		}
		// Only the label changes here; the value actually sent stays in rescode.
		editCom.setText("全部");
		fileUtil = new SharedFileUtil(getApplicationContext());

		btnSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the recipient section between GONE and VISIBLE; its fields are read on
				// submit whether shown or not.
				if (layoutSjr.getVisibility() == View.GONE) {
					layoutSjr.setVisibility(View.VISIBLE);
				} else {
					layoutSjr.setVisibility(View.GONE);
				}
			}
		});

		btnSelectCom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent3 = new Intent(thisActivity, CityAction.class);
				// The pick comes back through onActivityResult under request code 3.
				intent3.putExtra("type", "1");
				startActivityForResult(intent3, 3);
			}
		});

		// These keys match the ones sendOrderTask writes after a successful order; the empty
		// default means nothing was saved, and the field then keeps its layout text.
		String strTextAddress = fileUtil.getData("textAddress", "");
		String strEditAddress = fileUtil.getData("editAddress", "");
		String strEditRemark = fileUtil.getData("editRemark", "");
		String streditUserName = fileUtil.getData("editUserName", "");
		if (!strTextAddress.equals("")) {
			cityAddress.setText(strTextAddress);
		}
		if (!strEditAddress.equals("")) {
			editAddress.setText(strEditAddress);
		}
		if (!strEditRemark.equals("")) {
			editRemark.setText(strEditRemark);
		}
		if (!streditUserName.equals("")) {
			editUserName.setText(streditUserName);
		}

		// Runs after the prefill, so a location fix replaces the saved city. With province P, city
		// C and district D the field reads "PCD"; a null or "null" province is left out, giving
		// "CD".
		if (Constants.myMapLocation != null) {
			String strAddress = "";
			if (Constants.myMapLocation.getProvince() != null
					&& !"null".equals(Constants.myMapLocation.getProvince())) {
				strAddress += Constants.myMapLocation.getProvince();
			}
			strAddress += Constants.myMapLocation.getCity()
					+ Constants.myMapLocation.getDistrict();
			cityAddress.setText(strAddress);

		}

		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, HomeActivity.class);
				startActivity(intent);
				finish();
			}

		});

		btnOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the stored value "1" lets the order go ahead; anything else, including the
				// empty default, shows the login toast.
				String isUser=fileUtil.getData("isUser", "");
				if("1".equals(isUser))
				{
				String strCityAddress = cityAddress.getText().toString().trim();
				String strAddress = editAddress.getText().toString().trim();

				String strRemark = editRemark.getText().toString().trim();
				String strUserName = editUserName.getText().toString().trim();

				String strSjrUserName = editSjrUserName.getText().toString()
						.trim();
				String strSjrPhone = editSjrPhone.getText().toString().trim();
				String strSjrAddress = editSjrAddress.getText().toString()
						.trim();

				// Only the city and street address are required; remark, sender name and recipient
				// fields may be empty and are sent as empty strings.
				if (("").equals(strCityAddress)) {
					Toast.makeText(thisActivity, "请填写城市区县地址！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (("").equals(strAddress)) {
					Toast.makeText(thisActivity, "请填写具体地址！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The order carries the sender's position, so it waits for a location fix.
				if (Constants.myMapLocation == null) {
					Toast.makeText(thisActivity, "请稍候系统正在定位...！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> paramMap = new HashMap<String, String>();
				// The sender phone comes from the stored userName, not from a field on this form.
				paramMap.put("fromphone", fileUtil.getData("userName", ""));
				paramMap.put("address", strAddress);
				paramMap.put("city", strCityAddress);
				paramMap.put("fromname", strUserName);
				paramMap.put("toname", strSjrUserName);
				paramMap.put("tophone", strSjrPhone);
				paramMap.put("toaddress", strSjrAddress);
				// Concatenating with "" turns the double coordinates into strings for the form
				// map.
				paramMap.put("weidu",
						Constants.myMapLocation.getLatitude() + "");
				paramMap.put("jingdu", Constants.myMapLocation.getLongitude()
						+ "");
				paramMap.put("remarks", strRemark);
				System.out.println("参数"+rescode);
				paramMap.put("com", rescode);
				// Each click starts a new task; the progress dialog shown in onPreExecute covers
				// the screen while it runs.
				new sendOrderTask().execute(paramMap);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "您没有登录请先登录！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("打印按键");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(thisActivity, HomeActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		// Only back is consumed; it goes to HomeActivity instead of returning to the previous
		// screen. Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("打印：" + requestCode);
		// only a pick returns result code 3; back returns RESULT_CANCELED and keeps the company chosen before
		if (requestCode == 3 && resultCode == 3) {
			// The same "value" extra is used as both the code sent to the server and the label
			// shown.
			rescode = data.getStringExtra("value");
			String resvalue = data.getStringExtra("value");
			editCom.setText(resvalue);

		}
	}

	/**
	 * Sends the order map to Constants.strDdcreate and handles the reply on the UI thread;
	 * doInBackground returns null when the request throws.
	 */
	class sendOrderTask extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(thisActivity, "正在下单,请稍后...");
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String url = Constants.strDdcreate;
			String result = null;
			try {
				// On an exception, publishProgress("-2") lets onProgressUpdate show the error
				// dialog on the UI thread before doInBackground returns null.
				result = ServerCon.sendMessage(url, "post", params[0]);
			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				this.publishProgress("-2");
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String value = values[0];
			// Closes the progress dialog before the error dialog appears; onPostExecute cancels it
			// again afterwards.
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(value)) {
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			} else {
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				// "num", "json" and "msg" must all be present; a missing key throws, and the
				// catch shows the server error dialog.
				JSONObject obj = new JSONObject(result);
				String num = obj.getString("num");
				obj.getString("json");
				String msg = obj.getString("msg");

				if ("ok".equals(msg)) {
					// The order number is stored on its own key as well as being passed to the
					// next screen.
					fileUtil.saveData("num", num);
					HashMap<String, String> userMap = new HashMap<String, String>();
					userMap.put("textAddress", cityAddress.getText().toString());
					userMap.put("editAddress", editAddress.getText().toString());
					userMap.put("editRemark", editRemark.getText().toString());
					userMap.put("editUserName", editUserName.getText()
							.toString());
					// rescode is saved with the form values, though onCreate restores only the
					// four text fields.
					userMap.put("rescode", rescode);
					fileUtil.saveData(userMap);
					Toast.makeText(thisActivity, "下单成功！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(thisActivity,
							ServiceOrderActivity.class);
					intent.putExtra("num", num);
					startActivity(intent);
					// Finishing here means back from the order screen does not return to this
					// form.
					finish();
				} else {
					// Any msg other than "ok" is shown as a toast and the form stays filled for
					// another try.
					Toast.makeText(thisActivity, msg, Toast.LENGTH_SHORT)
							.show();
				}
				System.out.println("服务器返回1：" + result);
			} catch (Exception ex) {
				System.out.println("错误：" + ex.getMessage());
				// A null result failed in doInBackground, which has shown the dialog already.
				if (result != null) {
					DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
				}
			}

		}
	}

	/**
	 * Posts the given map to Constants.strGetKdCodes and turns the returned JSON array into
	 * SprCourier items, taking the name from "value" and the value from "code".
	 */
	class initTask1 extends AsyncTask<Map<String, String>, String, String> {
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String url = Constants.strGetKdCodes;
			String result = null;
			try {
				result = ServerCon.sendMessage(url, "post", params[0]);
			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				this.publishProgress("-2");
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String value = values[0];
			// Same error path as sendOrderTask: "-2" means the request threw, and any other value
			// would be shown as is.
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(value)) {
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			} else {
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				// A parse failure is only printed; items added before the failing element remain
				// in list.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					SprCourier spItem = new SprCourier();
					spItem.setName(obj.getString("value"));
					spItem.setValue(obj.getString("code"));
					list.add(spItem);

				}
				System.out.println("服务器返回1：" + result);
			} catch (Exception ex) {
				System.out.println("错误：" + ex.getMessage());
			}

		}
	}
}
