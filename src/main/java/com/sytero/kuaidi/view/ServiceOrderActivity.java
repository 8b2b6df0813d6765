/*
 * Shows the wait while couriers are offered a pickup order, and handles what the user decides.
 * onCreate starts two Timers. updateBtn's 500 ms tick walks a figure across seven images through
 * mHandler. getData's 3 s poll posts the stored userName and passes each reply status to
 * getHandler on the main thread. Each user choice goes out through sendOrderTask with a type code,
 * and the reply decides between paying, polling again or reordering. The poll thread, the clicks
 * and the dialogs all share the cid field.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServiceOrderActivity extends Activity implements OnClickListener {
	/**
	 * Anonymous listeners and tasks use this field as their Context, since inside them this would
	 * mean the listener itself.
	 */
	Activity thisActivity = this;
	/**
	 * Id of the current order; every parsed poll reply overwrites it on the timer thread, and
	 * every request sends it, so it stays "" until the first reply.
	 */
	String cid = "";

	LinearLayout mainFrame = null;// 抢单结果弹出框所在的控件
	/**
	 * Order matches the layout; mHandler indexes it with steps 0 to 6, so its length also sets the
	 * animation's wrap point.
	 */
	ImageView[] imgs = new ImageView[7];
	/**
	 * Next animation step, advanced only on mTimer's thread and reset to 0 when it reaches
	 * imgs.length.
	 */
	int count = 0;
	int dateM = 0;
	Button btnFrameOk, btnFrameCancal, btnFrameHr;
	ImageView imgDeng1, imgDeng2, imgDeng3, imgDeng4, imgDeng5, imgDeng6,
			imgDeng7;
	TextView textCount;

	Button btnfq;// 已放弃
	TextView contentText, textPhone;
	SharedFileUtil fileUtil;
	public Timer gTimer;// 定时查询用到
	public Timer mTimer;// 定时刷新动画用到

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serviceorder);
		MyApplication.addActivity(this);
		fileUtil = new SharedFileUtil(this.getApplicationContext());
		TextView disTextView = (TextView) this.findViewById(R.id.disText);
		textCount = (TextView) this.findViewById(R.id.textCount);

		imgDeng1 = (ImageView) this.findViewById(R.id.imgDeng1);
		imgDeng2 = (ImageView) this.findViewById(R.id.imgDeng2);
		imgDeng3 = (ImageView) this.findViewById(R.id.imgDeng3);
		imgDeng4 = (ImageView) this.findViewById(R.id.imgDeng4);
		imgDeng5 = (ImageView) this.findViewById(R.id.imgDeng5);
		imgDeng6 = (ImageView) this.findViewById(R.id.imgDeng6);
		imgDeng7 = (ImageView) this.findViewById(R.id.imgDeng7);
		imgs[0] = imgDeng1;
		imgs[1] = imgDeng2;
		imgs[2] = imgDeng3;
		imgs[3] = imgDeng4;
		imgs[4] = imgDeng5;
		imgs[5] = imgDeng6;
		imgs[6] = imgDeng7;
		JPushInterface.clearAllNotifications(thisActivity);
		contentText = (TextView) this.findViewById(R.id.contentText);
		textPhone = (TextView) this.findViewById(R.id.textPhone);
		btnfq = (Button) this.findViewById(R.id.btnfq);
		btnFrameOk = (Button) this.findViewById(R.id.btnFrameOk);
		btnFrameCancal = (Button) this.findViewById(R.id.btnFrameCancal);
		btnFrameHr = (Button) this.findViewById(R.id.btnFrameHr);
		btnFrameOk.setOnClickListener(this);
		btnFrameCancal.setOnClickListener(this);
		btnFrameHr.setOnClickListener(this);
		btnfq.setOnClickListener(this);
		mainFrame = (LinearLayout) findViewById(R.id.mainFrame);
		disTextView.setText("叫快递");
		// The notified-courier count comes from shared storage with "0" as default; a successful
		// type "2" request later stores "" here.
		String num=fileUtil.getData("num", "0");
		textCount.setText("已经通知了"+num+"位快递员，等待他们抢单!");
		// Both timers start here, and onDestroy cancels both.
		updateBtn();
		getData();
	}

	/**
	 * Back goes to HomeActivity and closes this screen; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("打印按键");
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(thisActivity, HomeActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The poll and the animation stop with the screen, whichever way it was left. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gTimer != null) {
			gTimer.cancel();
			gTimer = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * All four buttons send fromphone, cid and type, and differ only in type: btnFrameOk sends
	 * "0", btnFrameHr "1", btnfq and btnFrameCancal "2", which onPostExecute treats as reorder.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnfq) {

			// Only this button stops polling before sending, so no poll reply can move the screen
			// while the order is being dropped.
			if (gTimer != null) {
				gTimer.cancel();
				gTimer = null;
			}

			String userName = fileUtil.getData("userName", "");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("fromphone", userName);
			paramMap.put("cid", cid);
			paramMap.put("type", "2");// 0:同意，1:不同意
			sendOrderTask task = new sendOrderTask();
			task.execute(paramMap);
		} else if (v == btnFrameOk) {// 同意

			String userName = fileUtil.getData("userName", "");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("fromphone", userName);
			paramMap.put("cid", cid);
			paramMap.put("type", "0");// 0:同意，1:不同意
			sendOrderTask task = new sendOrderTask();
			task.execute(paramMap);
		} else if (v == btnFrameCancal) {// 到时放弃

			String userName = fileUtil.getData("userName", "");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("fromphone", userName);
			paramMap.put("cid", cid);
			paramMap.put("type", "2");// 0:同意，1:不同意
			sendOrderTask task = new sendOrderTask();
			task.execute(paramMap);
		} else if (v == btnFrameHr) {// 不同意

			String userName = fileUtil.getData("userName", "");
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("fromphone", userName);
			paramMap.put("cid", cid);
			paramMap.put("type", "1");// 0:同意，1:不同意
			sendOrderTask task = new sendOrderTask();
			task.execute(paramMap);
		}
	}

	/**
	 * Cancels any earlier poll so only one runs, then queries at once and every 3000 ms on the
	 * Timer thread. Status "1" maps to what 1, "3" to 2, "2" to 3, and "4", null or the text
	 * "null" to 4. Any other status sends nothing and polling simply continues.
	 */
	public void getData() {
		if (gTimer != null) {
			gTimer.cancel();
			gTimer = null;
		}
		gTimer = new Timer();
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Map<String, String> paramMap = new HashMap<String, String>();

				String userName = fileUtil.getData("userName", "");
				paramMap.put("fromphone", userName);
				try {
					String str = ServerCon.sendMessage(
							Constants.strGetqiangdaninfo, "post", paramMap);
					if (str != null) {
						if (!"null".equals(str)) {
							JSONObject obj = new JSONObject(str);
							String status = obj.getString("status");
							// cid is read before status, so a reply lacking cid throws here; that
							// tick is only printed and the next one retries.
							cid=obj.getString("cid");
							if ("1".equals(status)) {// 1:返回抢单有效内容

								Message message = getHandler.obtainMessage();
								message.what = 1;
								message.obj = str;
								System.out.println("执行了吗");
								getHandler.sendMessage(message);
							} else if ("3".equals(status)) {// 3:返回取消后重新抢单内容
								Message message = getHandler.obtainMessage();
								message.what = 2;
								message.obj = str;
								System.out.println("执行了吗");
								getHandler.sendMessage(message);
							} else if ("2".equals(status)) {// 2:返回确认后进入支付界面
								Message message = getHandler.obtainMessage();
								message.what = 3;
								message.obj = "";
								getHandler.sendMessage(message);
							} else if ("4".equals(status)) {
								Message message = getHandler.obtainMessage();
								message.what = 4;
								message.obj = "";
								getHandler.sendMessage(message);
							}
						} else {
							Message message = getHandler.obtainMessage();
							message.what = 4;
							message.obj = "";
							getHandler.sendMessage(message);
						}
					} else {
						Message message = getHandler.obtainMessage();
						message.what = 4;
						message.obj = "";
						getHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		gTimer.schedule(timerTask, 0, 3000);// 3000ms
	}

	/**
	 * Created during construction on the main thread, so it runs on that looper and may touch
	 * views that the timer thread cannot.
	 */
	public Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fills the main frame with company, courier name and phone from the reply, and keeps
			// the phone as the view tag so a tap opens the dialer with "tel:" plus that number.
			case 1:
				String str = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(str);
					String com = obj.getString("com");
					String name = obj.getString("name");
					String phone = obj.getString("kdyphone");
					cid=obj.getString("cid");
					mainFrame.setVisibility(View.VISIBLE);
					// Polling stops while the frame awaits a choice; a successful "1" request
					// restarts it through getData.
					if (gTimer != null) {
						gTimer.cancel();
						gTimer = null;
					}
					contentText.setText(com + "快递公司" + name + "快递员已抢单成功。");
					textPhone.setText("快递员联系方式：" + phone);
					textPhone.setTag(phone);
					textPhone.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String p = v.getTag().toString();
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + p));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The local contentText and textPhone shadow the fields and belong to the inflated
			// dialog layout, so the main frame is left unchanged.
			case 2:// 放弃了订单，重新抢单
				String str2 = msg.obj.toString();
				try {
					JSONObject obj = new JSONObject(str2);
					String com = obj.getString("com");
					String name = obj.getString("name");
					String phone = obj.getString("kdyphone");
					cid=obj.getString("cid");
					if (gTimer != null) {
						gTimer.cancel();
						gTimer = null;
					}
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.serviceshow,
							(ViewGroup) findViewById(R.id.xieyicontent));
					TextView contentText = (TextView) layout
							.findViewById(R.id.contentText);
					TextView textPhone = (TextView) layout
							.findViewById(R.id.textPhone);
					contentText.setText(com + "快递公司" + name + "快递员已经放弃了您的订单。");
					textPhone.setText("快递员联系方式：" + phone);
					textPhone.setTag(phone);
					textPhone.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String p = v.getTag().toString();
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + p));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
					// Not cancelable, and keylistener swallows back, so the neutral button is the
					// only way out; it sends type "2" with the current cid.
					alertDialog = new AlertDialog.Builder(thisActivity)
							.setView(layout)
							.setOnKeyListener(keylistener)
							.setTitle("快递员放弃订单通知")
							.setNeutralButton("重新下单",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 重新下单
											String userName = fileUtil.getData(
													"userName", "");
											Map<String, String> paramMap = new HashMap<String, String>();
											paramMap.put("fromphone", userName);
											paramMap.put("cid", cid);
											paramMap.put("type", "2");// 0:同意，1:不同意
											System.out.println("测试："+userName+";cid:"+cid);
											sendOrderTask task = new sendOrderTask();
											task.execute(paramMap);
											alertDialog.cancel();

										}

									}).create();
					alertDialog.setCancelable(false);
					alertDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Server says the order was confirmed, so the screen moves to PayActivity carrying
			// cid.
			case 3:
				if (gTimer != null) {
					gTimer.cancel();
					gTimer = null;
				}
				Intent intent = new Intent(thisActivity, PayActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);
				finish();
				break;
			// Polling stops in every case, but the screen leaves for HomeActivity only when it was
			// launched with extra type "2"; otherwise it stays without polling.
			case 4:
				if (gTimer != null) {
					gTimer.cancel();
					gTimer = null;
				}
				String type = getIntent().getStringExtra("type");
				if ("2".equals(type)) {
					Intent intent1 = new Intent(thisActivity, HomeActivity.class);
					intent1.putExtra("cid", cid);
					startActivity(intent1);
					finish();
				}
				break;

			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Kept as a field so the neutral button's listener can cancel the dialog it belongs to.
	 */
	Dialog alertDialog;

	/**
	 * Returns true only for a first back press (repeat count 0); repeats and other keys fall
	 * through to the dialog.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getRepeatCount() == 0) {
				return true;// 屏蔽返回键
			}
			return false;
		}
	};

	/**
	 * Posts one parameter map to strUserokdelcancal, showing a progress dialog from onPreExecute
	 * until a reply or failure arrives.
	 */
	class sendOrderTask extends
			AsyncTask<Map<String, String>, String, String> {
		Map<String, String> map;

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String str = null;
			try {
				// The map is stored before the request so onPostExecute can branch on its type.
				map = params[0];
				str = ServerCon.sendMessage(Constants.strUserokdelcancal,
						"post", params[0]);

			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				str = null;
				// On failure "-2" turns into an error dialog in onProgressUpdate; the null result
				// then fails to parse in onPostExecute, and only the catch's print runs.
				this.publishProgress("-2");
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			// 在这个方法中显示一个进度框，使操作ui在主线程中进行。
			DialogUtil.showProgressDialog(thisActivity, "正在处理,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is cancelled here and also in onProgressUpdate, since either one
			// can end the request.
			DialogUtil.progressdialog.cancel();
			try {
				JSONObject obj = new JSONObject(result);
				String json = obj.getString("json");
				String msg = obj.getString("msg");
				// On json "success" with msg "ok", type "0" opens PayActivity, "1" hides the frame
				// and polls again, and "2" clears num and opens SendOrderActivity. msg "001" also
				// opens SendOrderActivity, and any other msg is shown as a toast.
				if ("success".equals(json)) {

					if ("ok".equals(msg)) {
						Toast.makeText(thisActivity, "处理成功！",
								Toast.LENGTH_SHORT).show();
						String type = map.get("type");
						if ("0".equals(type)) {//同意
							Intent intent = new Intent(thisActivity,
									PayActivity.class);
							intent.putExtra("cid", cid);
							startActivity(intent);
							finish();
						} else if ("1".equals(type)) {//不同意
							mainFrame.setVisibility(View.GONE);
							getData();
						} else if ("2".equals(type)) {// 2：重新下单
							fileUtil.saveData("num", "");
							Intent intent = new Intent(thisActivity,
									SendOrderActivity.class);
							startActivity(intent);
							finish();
						}
					} else if ("001".equals(msg)) {
						DialogUtil
								.showDialog(thisActivity, "快递员放弃了您的订单，确定重新下单！",
										false);
						Intent intent = new Intent(thisActivity,
								SendOrderActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(thisActivity, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(thisActivity, "处理失败！", Toast.LENGTH_SHORT)
							.show();
				}
				System.out.println("服务器返回1：" + result);
			} catch (Exception e) {
				System.out.println("错误：" + e.getMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			String str = progress[0];
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(str)) {
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			} else {
				DialogUtil.showDialog(thisActivity, str, false);
			}

		}
	}

	/**
	 * Each tick sends the current count, then advances it. Example: ticks send 0, 1, …, 6; count
	 * then reaches 7, is reset, and the next tick sends 0 again.
	 */
	public void updateBtn() {
		count = 0;
		mTimer = new Timer();
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (count == imgs.length) {
					count = 0;
				}

				Message message = mHandler.obtainMessage();
				message.what = 1;
				message.obj = count;
				mHandler.sendMessage(message);
				count++;
			}
		};
		mTimer.schedule(timerTask, 0, 500);// 500ms

	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// For step c, images below c show the dot and those from c up are hidden; image c
				// then shows the figure. Example c = 3: images 0 to 2 show dots, 3 shows the
				// figure and 4 to 6 are hidden.
				int c = Integer.parseInt(msg.obj.toString());
				for (int j = 0; j < c; j++) {
					imgs[j].setVisibility(View.VISIBLE);
					imgs[j].setImageResource(R.drawable.xiaodian);
				}
				for (int j = c; j < imgs.length; j++) {
					imgs[j].setVisibility(View.INVISIBLE);

				}
				imgs[c].setVisibility(View.VISIBLE);
				imgs[c].setImageResource(R.drawable.xiaoren);
				break;
			// Stops the animation timer when a message with what 2 arrives.
			case 2:
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
