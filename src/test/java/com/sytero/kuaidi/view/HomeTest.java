/*
 * Tests the home screen: it keeps a location fix and shows couriers on the map, shows an ad with a
 * link, sends logged-out users to login, routes the call button by the user's order state, and
 * sets the push alias. Constants.myMapLocation is static and shared with the app. AppTestBase
 * clears it before each test, so a test that needs a fix sets one with fix() or feeds one through
 * the location manager.
 */
package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.sytero.kuaidi.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen. */
public class HomeTest extends AppTestBase {

	/**
	 * Location permissions are granted before each test so that the activity's location request is
	 * not stopped by a permission check.
	 */
	@Before
	public void allowLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void fixIsKeptAndNearbyCouriersBecomeMarkersWithInfoWindows() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider must be enabled for the simulated location below to reach
		// listeners.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		HomeActivity home = open(HomeActivity.class);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(39.15);
		location.setLongitude(117.18);
		shadowOf(manager).simulateLocation(location);

		MapView map = (MapView) home.findViewById(R.id.map);
		// Waits until the map view holds three children, which this test counts as the courier
		// markers placed around the fix.
		waitUntil(() -> map.getChildCount() == 3);
		assertEquals(39.15, Constants.myMapLocation.getLatitude(), 1e-9);
		// Opening home also runs a version check, whose update dialog is already showing by now.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0", shadowOf(update).getTitle().toString());

		// Clicking the first marker adds its info window as a fourth child, at index 3.
		map.getChildAt(0).performClick();
		View window = map.getChildAt(3);
		assertEquals("李师傅", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("公司：圆通速递", ((TextView) window.findViewById(R.id.snippet)).getText().toString());
	}

	@Test
	public void adShowsOverMapOpensItsLinkAndCloses() throws Exception {
		// With isguanggao "1" the activity shows the ad frame over the map.
		HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("isguanggao", "1"));
		View frame = home.findViewById(R.id.mainFrame);
		waitUntil(() -> frame.getVisibility() == View.VISIBLE);
		ImageView ad = (ImageView) home.findViewById(R.id.imageGuanggao);
		// Waits for a real BitmapDrawable with the expected first pixel, so that any earlier
		// drawable does not end the wait.
		waitUntil(() -> ad.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(0, 0) == 0xfff57c00);
		frame.performClick();
		Intent link = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Constants.strServer + "weixin/download.jsp", link.getDataString());
		home.findViewById(R.id.btnClose).performClick();
		assertEquals(View.GONE, frame.getVisibility());
	}

	@Test
	public void everyButtonSendsLoggedOutUserToLogin() throws Exception {
		// A fresh home is opened for each button, because every refused click finishes the
		// activity.
		for (int button : new int[] { R.id.btnLogin, R.id.btnCall, R.id.btnOrder, R.id.layoutGenzong, R.id.layoutUser }) {
			HomeActivity home = open(HomeActivity.class);
			home.findViewById(button).performClick();
			assertEquals("您没有登录请先登录！", ShadowToast.getTextOfLatestToast());
			assertEquals("LoginActivity", screen(nextStarted(home)));
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void callCourierOpensOrderFormWaitingOrPaymentByOrderStatus() throws Exception {
		String phone = loggedInUser();
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btnCall).performClick();
		// Without a fix, the click only shows the locating toast and starts nothing.
		assertEquals("请稍候系统正在定位...！", ShadowToast.getTextOfLatestToast());

		Constants.myMapLocation = fix(39.15, 117.18);
		home.findViewById(R.id.btnCall).performClick();
		Intent form = nextStarted(home);
		assertEquals("SendOrderActivity", screen(form));
		// The form receives the promotion text through the huodong extra.
		assertEquals("新用户首单立减5元", form.getStringExtra("huodong"));

		// With an open order, a newly opened home sends the call button to the waiting screen
		// instead of the form.
		String cid = placeOrder(phone);
		home = open(HomeActivity.class);
		home.findViewById(R.id.btnCall).performClick();
		assertEquals("ServiceOrderActivity", screen(nextStarted(home)));

		courier("grab", "cid", cid, "kdyphone", "13900000001");
		// After a courier grabs the order and the user accepts it with type "0", the call button
		// opens payment for that cid.
		post(Constants.strUserokdelcancal, "fromphone", phone, "cid", cid, "type", "0");
		home = open(HomeActivity.class);
		home.findViewById(R.id.btnCall).performClick();
		Intent pay = nextStarted(home);
		assertEquals("PayActivity", screen(pay));
		assertEquals(cid, pay.getStringExtra("cid"));
	}

	@Test
	public void homeSetsPushAliasToUserId() throws Exception {
		loggedInUser();
		open(HomeActivity.class);
		// The alias is read from the "jpush" preferences file and must equal the user id stored at
		// login.
		String alias = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
		assertEquals(prefs().getData("id", ""), alias);
	}
}
