package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ContextMenu;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Tracking parcels, and scanning a code. */
public class TrackTest extends AppTestBase {

	@Test
	public void trackingListsQueriesSavesReloadsDeletesAndTakesScans() throws Exception {
		QueryMailActivity loggedOut = open(QueryMailActivity.class);
		type(loggedOut, R.id.editCode, "SF1001");
		loggedOut.findViewById(R.id.btnQuer).performClick();
		assertEquals("您没有登录请先登录！", ShadowToast.getTextOfLatestToast());

		String phone = loggedInUser();
		post(Constants.strGetKd, "phone", phone, "com", "", "nu", "SF1001");
		backend.refuse.add("kd/numbers");
		open(QueryMailActivity.class);
		waitUntil(() -> !DialogUtil.progressdialog.isShowing());
		assertEquals("服务器交互错误！", dialogMessage());
		QueryMailActivity query = open(QueryMailActivity.class);
		ListView list = (ListView) query.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		query.findViewById(R.id.btnQuer).performClick();
		assertEquals("请填写快递号！", ShadowToast.getTextOfLatestToast());

		type(query, R.id.editCode, "YT2002");
		query.findViewById(R.id.btnQuer).performClick();
		Intent details = nextStarted(query);
		assertEquals("YT2002", details.getStringExtra("nu"));
		QueryMailDetails page = open(QueryMailDetails.class, details);
		WebView web = (WebView) page.findViewById(R.id.webview);
		waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/result.jsp?nu=YT2002"));
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(query).receiveResult(details, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("YT2002", ((QueryMailActivity.MyOrderAdapter) list.getAdapter()).getItem(0).get("kdcode"));

		RoboMenuItem delete = new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
		query.onContextItemSelected(delete);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("SF1001", ((QueryMailActivity.MyOrderAdapter) list.getAdapter()).getItem(0).get("kdcode"));
		backend.refuse.add("kd/delete");
		query.onContextItemSelected(delete);
		waitUntil(() -> !DialogUtil.progressdialog.isShowing() && "服务器交互错误！".equals(dialogMessage()));
		assertEquals(1, list.getAdapter().getCount());

		query.findViewById(R.id.btnSaomiao).performClick();
		Intent scan = nextStarted(query);
		assertEquals("MipcaActivityCapture", screen(scan));
		shadowOf(query).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ZT3003"));
		assertEquals("ZT3003", ((TextView) query.findViewById(R.id.editCode)).getText().toString());
	}

	@Test
	public void scanReturnsTheTextOfACodeInAPreviewFrame() throws Exception {
		MipcaActivityCapture capture = open(MipcaActivityCapture.class);
		Camera.Parameters parameters = capture.camera.getParameters();
		parameters.setPreviewSize(240, 240);
		capture.camera.setParameters(parameters);
		byte[] blank = new byte[240 * 240 * 3 / 2];
		java.util.Arrays.fill(blank, (byte) 255);
		shadowOf(capture.camera).invokePreviewCallback(blank);
		assertTrue(!capture.isFinishing());

		BitMatrix code = new MultiFormatWriter().encode("SF1001", BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = blank.clone();
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				frame[(y + 20) * 240 + x + 20] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("SF1001", shadowOf(capture).getResultIntent().getStringExtra("result"));

		MipcaActivityCapture back = open(MipcaActivityCapture.class);
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}
}
