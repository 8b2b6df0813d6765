package com.sytero.kuaidi.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import backend.KuaidiBackend;
import com.amap.api.location.AMapLocation;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.PullDownView;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;
import com.sytero.kuaidi.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend stand-in on the kuaidi.port of the build. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static KuaidiBackend backend;
	static int phones = (int) (System.nanoTime() % 100000);

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = KuaidiBackend.start(Integer.getInteger("kuaidi.port"));
		}
	}

	@Before
	public void forgetLocation() {
		Constants.myMapLocation = null;
	}

	/** A fix at latitude, longitude in Tianjin's Nankai district, near the stand-in's couriers. */
	static AMapLocation fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("天津市");
		address.setLocality("天津市");
		address.setSubLocality("南开区");
		return new AMapLocation(location, address);
	}

	static SharedFileUtil prefs() {
		return new SharedFileUtil(RuntimeEnvironment.getApplication());
	}

	/** A phone number no test has used yet. */
	static String newPhone() {
		return String.format("137%08d", ++phones);
	}

	static String post(String url, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return ServerCon.sendMessage(url, "post", params);
	}

	/** Registers a new user with password "123456" through the stand-in and stores its login. */
	static String loggedInUser() throws Exception {
		String phone = newPhone();
		post(Constants.strVipSmsSend, "phone", phone);
		String reply = post(Constants.strVipreg, "phone", phone, "pwd", StringUtil.md5("123456"), "smscode", backend.smsCode(phone));
		prefs().saveData("userName", phone);
		prefs().saveData("userPass", StringUtil.md5("123456"));
		prefs().saveData("isUser", "1");
		prefs().saveData("id", new org.json.JSONObject(reply).getString("id"));
		return phone;
	}

	/** Opens an order for phone near the stand-in's couriers; returns its cid. */
	static String placeOrder(String phone) throws Exception {
		post(Constants.strDdcreate, "fromphone", phone, "city", "天津市南开区", "address", "鞍山西道1号", "weidu", "39.15",
				"jingdu", "117.18", "com", "");
		return new org.json.JSONObject(post(Constants.strGetqiangdaninfo, "fromphone", phone)).getString("cid");
	}

	/** A courier-side call of the stand-in: grab, giveUp, pickUp or recommender. */
	static void courier(String action, String... keysAndValues) throws Exception {
		post(Constants.strServer + "courier/" + action, keysAndValues);
	}

	/** Lets the main looper run until the condition holds; fails after 10 s. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void pull(PullDownView view, float distance) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	/** Pulls the list down to refresh it until it shows count rows, its footer included. */
	static void refreshUntil(PullDownView view, int count) throws InterruptedException {
		waitUntil(() -> {
			if (view.getListView().getAdapter().getCount() == count) {
				return true;
			}
			pull(view, 300);
			return false;
		});
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	/** The message of the dialog shown last, or null. */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void awaitDialog(String message) throws InterruptedException {
		waitUntil(() -> message.equals(dialogMessage()));
	}

	static void awaitToast(String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		return controller.setup().get();
	}

	/** The next screen the app starts, waiting for it up to 10 s. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] found = new Intent[1];
		waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}
}
