/*
 * Shows a map centred on the user's position with markers for nearby couriers, and gives a
 * logged-in user buttons for calling a courier, tracking mail, the account screen and orders.
 * Location flows from activate, which uses the cached Constants.myMapLocation or starts a location
 * request, into onLocationChanged, which stores the fix globally and starts initTask; that task's
 * reply can prompt a version update and feeds addMarkersToMap. Every click in onClick is gated on
 * the saved "isUser" value being "1". At creation a saved user id is passed to mHandler to
 * register a push alias, which is retried after a timeout. When the launch intent asks for it, an
 * ad is fetched on a background thread and shown in an overlay by handler.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytero.kuaidi.util.BaseActivity;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.ExampleUtil;
import com.sytero.kuaidi.util.Options;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself acts as location source, location listener, marker and info-window listener,
 * info-window adapter and click listener, so setUpMap, activate and onCreate all register this.
 */
public class HomeActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.InfoWindowAdapter, View.OnClickListener {

	/**
	 * Kept so that anonymous listeners and the AsyncTask inner classes can reach the activity,
	 * where this would mean the inner object.
	 */
	Activity thisActivity = this;
	private AMap aMap;
	private MapView mapView;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	Button btnLogin, btnCall, btnOrder;

	LinearLayout layoutGenzong;

	/**
	 * Ad overlay: hidden by btnClose, and made visible by handler only when an ad picture URL
	 * arrives.
	 */
	LinearLayout mainFrame;
	ImageView imageGuanggao, btnClose;

	LinearLayout layoutUser;

	SharedFileUtil fileUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		com.sytero.kuaidi.util.MyApplication.addActivity(this);
		setContentView(R.layout.home);
		mapView = (MapView) findViewById(R.id.map);
		// The map view must get the saved state here and must then be sent every lifecycle call,
		// which onResume, onPause, onSaveInstanceState and onDestroy do.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		TextView disTextView = (TextView) findViewById(R.id.disText);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		layoutGenzong = (LinearLayout) findViewById(R.id.layoutGenzong);

		mainFrame = (LinearLayout) findViewById(R.id.mainFrame);
		imageGuanggao = (ImageView) findViewById(R.id.imageGuanggao);

		layoutUser = (LinearLayout) findViewById(R.id.layoutUser);

		btnCall = (Button) findViewById(R.id.btnCall);
		btnOrder = (Button) findViewById(R.id.btnOrder);

		btnClose = (ImageView) findViewById(R.id.btnClose);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainFrame.setVisibility(View.GONE);
			}
		});

		// 添加点击监听
		mainFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// webUrl stays "" until handler sets it from the ad reply, so a tap before an ad
				// URL arrives does nothing.
				if (!"".equals(webUrl)) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(webUrl);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});

		// Display options used when handler loads the ad picture into imageGuanggao.
		options = Options.getListOptions(R.drawable.test);

		btnCall.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		layoutGenzong.setOnClickListener(this);
		layoutUser.setOnClickListener(this); 

		disTextView.setText("快递来吧");
		fileUtil = new SharedFileUtil(getApplicationContext());
		String id = fileUtil.getData("id", "");
		String isUser = fileUtil.getData("isUser", "");

		// A logged-in user has the button hidden and given no listener; otherwise it becomes a
		// login button, and onClick sends the user to LoginActivity because isUser is not "1".
		if ("1".equals(isUser)) {
			btnLogin.setVisibility(View.GONE); 
		} else {
			btnLogin.setText("登陆"); 
			btnLogin.setOnClickListener(this);
		}
		System.out.println("用户" + id);
		// Alias registration goes through mHandler so that the timeout retry in mAliasCallback can
		// reuse the same message path.
		if (!"".equals(id)) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, id));
		}
		String isguanggao = getIntent().getStringExtra("isguanggao");
		// The ad is requested only when the launching intent carries the extra "isguanggao" with
		// value "1".
		if (isguanggao != null && "1".equals(isguanggao)) {
			// The network call runs off the main thread and hands its reply to handler as message
			// 1, so the views are touched on the main thread; if the request throws, no message is
			// sent and the overlay stays hidden.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = ServerCon.sendMessage(
								Constants.strAd, "post", null);
						Message msg = handler.obtainMessage(1);
						msg.obj = result;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}

	}

	@Override
	public void onClick(View view) {
		// Login state is read again on each click, so a value saved after onCreate is honoured.
		String isUser = fileUtil.getData("isUser", "");
		if ("1".equals(isUser)) {
			if (view == btnLogin) {
				// Confirming logout clears the saved isUser and userPass values, opens
				// LoginActivity and finishes this screen.
				new AlertDialog.Builder(thisActivity)
						.setTitle("您确认退出吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SharedFileUtil fileUtil = new SharedFileUtil(
												getApplicationContext());
										fileUtil.saveData("isUser", "");
										fileUtil.saveData("userPass", "");
										Intent intent = new Intent(
												thisActivity,
												LoginActivity.class);
										startActivity(intent);
										finish();
									}
								})
						.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								}).show();
			} else if (view == btnCall) {
				// Calling a courier needs a fix stored by onLocationChanged; the request sends
				// only the saved userName as fromphone.
				if (Constants.myMapLocation != null) {
					Map<String, String> paramMap = new HashMap<String, String>();
					String userName = fileUtil.getData("userName", "");
					paramMap.put("fromphone", userName);
					new checkTask().execute(paramMap);
				} else {
					Toast.makeText(getApplicationContext(), "请稍候系统正在定位...！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (view == layoutGenzong) {
				Intent intent = new Intent(thisActivity,
						QueryMailActivity.class);
				startActivity(intent);
			} else if (view == layoutUser) {
				Intent intent = new Intent(thisActivity, MyAccountActivity.class);
				startActivity(intent);
			}else if (view == btnOrder) {
				Intent intent = new Intent(thisActivity,
						MyOrderActivity.class);
				startActivity(intent);
			}
		} else {
			// Any click while not logged in sends the user to login and closes the home screen.
			Toast.makeText(getApplicationContext(), "您没有登录请先登录！",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(thisActivity, LoginActivity.class);
			startActivity(intent);
			thisActivity.finish();
		}
	}

	/**
	 * Only delegates to the base class; initTask calls it when the server reports a new version.
	 */
	@Override
	public void doNewVersionUpdate(Context thisActivity, String newVerCode,
			String desc, String path) {
		super.doNewVersionUpdate(thisActivity, newVerCode, desc, path);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// init runs on every onResume, but the map is fetched and configured only once, because
		// aMap is non-null afterwards.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the location layer makes the map call activate on this location source.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		// Starts at a wide zoom; onLocationChanged and initTask later zoom in to 15.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(7.0f));

		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
	}

	/**
	 * Message codes for mHandler; only MSG_SET_ALIAS has a case there.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		JPushInterface.onResume(this);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		JPushInterface.onPause(this);
		// Stops location updates while paused, by releasing the location manager and the map's
		// listener.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The plain Android location callbacks are required by the listener interface and do nothing;
	 * the AMapLocation overload below does the work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * 定位成功后回调函数
	 */ 
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix is ignored once deactivate has cleared mListener, or when it is null.
		if (mListener != null && aLocation != null) {
			System.out.println("定位成功后回调函数:" + aLocation.getLongitude() + ";"
					+ aLocation.getLatitude());

			aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
			// Stored globally so that btnCall and later activate calls can reuse this fix without
			// locating again.
			Constants.myMapLocation = aLocation;
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			Map<String, String> paramMap = new HashMap<String, String>();
			// Longitude is sent as "jingdu" and latitude as "weidu", as plain decimal strings,
			// e.g. 116.4 becomes "116.4"; type is fixed at "1".
			paramMap.put("jingdu", aLocation.getLongitude() + "");
			paramMap.put("weidu", aLocation.getLatitude() + "");
			paramMap.put("type", "1");
			paramMap.put("softcode", Constants.getVerCode(thisActivity) + "");
			new initTask().execute(paramMap);

			// Locating is one-shot: after the first usable fix the manager is removed and
			// destroyed.
			deactivate();

		}
	}

	// 在地图上添加附近快递员的标记
	private void addMarkersToMap(String result) {
		// Expects a JSON array of objects with headpic, com, weidu, jingdu and name; a missing key
		// or a non-numeric coordinate throws, and the markers not yet added are skipped.
		try {
			JSONArray jsonArray = new JSONArray(result);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);

					// The value is discarded, but get throws JSONException when headpic is absent,
					// which ends the loop.
					obj.get("headpic").toString();
					String com = obj.get("com").toString();
					double weidu = Double
							.parseDouble(obj.get("weidu").toString());
					double jingdu = Double.parseDouble(obj.get("jingdu")
							.toString());

					String name = obj.get("name").toString();

					// LatLng takes latitude first, so weidu comes before jingdu.
					LatLng weizhi = new LatLng(weidu, jingdu);

					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(weizhi);
					// For example com "A" gives the snippet "公司：A", shown under the courier's name
					// in the info window.
					markerOption.title(name).snippet("公司：" + com);
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding));
					aMap.addMarker(markerOption);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A fresh layout is inflated on each call and filled by render.
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * Title is drawn red at size 15 and snippet black at size 20; a null title or snippet gives
	 * empty text. Both info layouts need views with ids title and snippet.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(
					new ForegroundColorSpan(Color.parseColor("#000000")), 0,
					snippetText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// With a cached fix, the map gets it at once and nearby couriers are requested without
		// starting the location manager.
		if (Constants.myMapLocation != null) {
			mListener.onLocationChanged(Constants.myMapLocation);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("jingdu", Constants.myMapLocation.getLongitude() + "");
			paramMap.put("weidu", Constants.myMapLocation.getLatitude() + "");
			paramMap.put("type", "1");
			paramMap.put("softcode", Constants.getVerCode(thisActivity) + "");
			new initTask().execute(paramMap);
		}else {
			// Otherwise a manager is created only if none exists and asks the "lbs" provider for
			// updates at least 180000 ms (1000 * 60 * 3) and 10 metres apart.
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy
						.getInstance(HomeActivity.this);
				mAMapLocationManager.requestLocationUpdates(
						"lbs", 1000 * 60 * 3, 10,
						this);// 网络定位 3分钟
			}
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mListener first makes onLocationChanged drop any late fix; the null check lets
		// this run again after the manager is gone.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Posts the coordinates and version code to the nearby-couriers address. On a request
	 * exception it publishes "-2", which replaces the progress dialog with an error dialog, and
	 * returns null, so onPostExecute only cancels the dialog.
	 */
	class initTask extends AsyncTask<Map<String, String>, String, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String result = "";
			try {
				result = ServerCon.sendMessage(Constants.strNearKdyusers,
						"post", params[0]);
			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				this.publishProgress("-2");
				return null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				System.out.println("打印一下555：" + result);
				// A reply of the text "null" is treated like no reply.
				if (result != null && !"null".equals(result)) {
					JSONObject jsonobj = new JSONObject(result);
					// getString throws when either key is absent, which skips the update check and
					// the markers.
					String strversion = jsonobj.getString("version");
					String strkdys = jsonobj.getString("kdylist");

					// A version object is present only when the server offers an update; its desc,
					// downloadurl and version are passed to doNewVersionUpdate.
					if (strversion != null && !"null".equals(strversion)) {
						JSONObject version = new JSONObject(strversion);
						String desc = version.getString("desc");
						String downloadurl = version.getString("downloadurl");
						String newversion = version.getString("version");
						doNewVersionUpdate(thisActivity, newversion, desc,
								downloadurl);
					}
					aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));

					addMarkersToMap(strkdys);
				}
			} catch (Exception ex) {
				System.out.println("错误：" + ex.getMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// "-2" shows a generic server-error message; any other value is shown as given.
			String value = values[0];
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(value)) {
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			} else {
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}
	}

	/**
	 * Runs on the main thread; MSG_SET_ALIAS registers msg.obj as the push alias with no tags, and
	 * mAliasCallback reports the outcome.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * An empty log tag is used by both push handlers.
	 */
	String TAG = "";
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			// Code 6002 is the timeout: the alias is queued again after 60000 ms, but only when
			// the device is connected; other non-zero codes are only logged.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	/**
	 * Handles the ad reply (message 1), expected to look like
	 * {"json":"success","adpic":...,"adurl":...}; the overlay appears only when adpic is
	 * non-empty.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {

					if (msg.obj != null) {
						String result = (String) msg.obj;
						System.out.println("打印：" + result);
						if (result == null || "".equals(result)) {
							break;
						}

						org.json.JSONObject jsonobj = new org.json.JSONObject(
								result);
						String json = jsonobj.getString("json");
						if ("success".equals(json)) {
							String adpic = jsonobj.getString("adpic"); 
							// optString returns "" when adurl is absent, so the overlay click
							// stays a no-op.
							webUrl = jsonobj.optString("adurl"); 
							if (adpic != null && !"".equals(adpic)) {
								imageLoader.displayImage(adpic, imageGuanggao,
										options);// 显示广告图

								mainFrame.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			super.handleMessage(msg);
		};
	};
	String webUrl = "";

	DisplayImageOptions options;

	/**
	 * Posts the user's phone to the order-info address and, on a good reply, replaces the home
	 * screen with the order flow.
	 */
	class checkTask extends AsyncTask<Map<String, String>, String, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String result = "";
			try {
				result = ServerCon.sendMessage(Constants.strGetdingdaninfo,
						"post", params[0]);
			} catch (Exception e) {
				System.out.println("登录错误：" + e.getMessage());
				this.publishProgress("-2");
				return null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.progressdialog.cancel();
			try {
				if (result != null && !"null".equals(result)) {
					JSONObject jsonobj = new JSONObject(result);

					String json = jsonobj.getString("json");
					String msg = jsonobj.getString("msg");
					if ("success".equals(json)) {
						// Both json "success" and msg "ok" are required; anything else gives a
						// network-failure toast.
						if ("ok".equals(msg)) {
							String desc = jsonobj.getString("desc"); 
							// No current order, shown by a null or "null" dingdan, opens
							// SendOrderActivity with desc passed as "huodong".
							if (jsonobj.getString("dingdan") == null
									|| "null".equals(jsonobj
											.getString("dingdan"))) {
								Intent intent = new Intent(thisActivity,
										SendOrderActivity.class);
								intent.putExtra("huodong", desc);
								startActivity(intent);
								finish();
							} else {
								JSONObject dingdanJSON = jsonobj
										.getJSONObject("dingdan");
								String status = dingdanJSON.getString("status");
								String cid = dingdanJSON.getString("cid");

								// Status "0", "1" or "3" opens ServiceOrderActivity, and "2" or
								// "4" opens PayActivity with the order's cid; any other status
								// leaves the home screen open with no message.
								if ("1".equals(status) || "0".equals(status)
										|| "3".equals(status)) {
									Intent intent = new Intent(thisActivity,
											ServiceOrderActivity.class);
									startActivity(intent);
									finish();
								} else if ("2".equals(status)
										|| "4".equals(status)) {
									Intent intent = new Intent(thisActivity,
											PayActivity.class);
									intent.putExtra("cid", cid);
									startActivity(intent);
									finish();
								}
							}
						} else {
							Toast.makeText(thisActivity, "网络加载失败！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(thisActivity, "网络加载失败！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(thisActivity, "网络加载失败！", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception ex) {
				System.out.println("错误：" + ex.getMessage());
			}
		}

		/**
		 * On a request exception the progress dialog is replaced by an error dialog; "-2" shows
		 * the generic server-error message.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			String value = values[0];
			DialogUtil.progressdialog.cancel();
			if ("-2".equals(value)) {
				DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
			} else {
				DialogUtil.showDialog(thisActivity, value, false);
			}
		}
	}
}
