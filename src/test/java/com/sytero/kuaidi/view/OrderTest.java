/*
 * Tests the order flow across the order form, the company picker, the waiting screen that polls
 * for a courier, and payment. Courier actions are posted straight to the backend with courier(),
 * and the screens are expected to pick them up on their own poll, hence the waitUntil calls.
 * detail() reads an order's backend record so that each test can check the status that a UI action
 * leaves behind.
 */
package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytero.kuaidi.util.Constants;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The order form, the waiting screen, payment. */
public class OrderTest extends AppTestBase {

	/**
	 * Posts the cid to the order-detail endpoint and returns the dingdan object of the reply,
	 * which holds the status, statusdesc and amount fields checked below.
	 */
	static JSONObject detail(String cid) throws Exception {
		return new JSONObject(post(Constants.strGetDingdan, "cid", cid)).getJSONObject("dingdan");
	}

	@Test
	public void orderFormPrefillsPicksCompanyChecksFieldsAndPlacesOrder() throws Exception {
		// The address saved from the last order prefills the form.
		prefs().saveData("editAddress", "鞍山西道1号");
		Constants.myMapLocation = fix(39.15, 117.18);
		SendOrderActivity form = open(SendOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SendOrderActivity.class).putExtra("huodong", "新用户首单立减5元"));
		// The city text joins the fix's admin area, locality and sub-locality, here the two city
		// names followed by the district.
		assertEquals("天津市天津市南开区", text(form, R.id.cityAddress));
		assertEquals("鞍山西道1号", text(form, R.id.editAddress));
		assertEquals("新用户首单立减5元", text(form, R.id.textHuodong));
		// The same button toggles the recipient section between visible and gone.
		form.findViewById(R.id.btnSet).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSjr).getVisibility());
		form.findViewById(R.id.btnSet).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.layoutSjr).getVisibility());

		form.findViewById(R.id.btnSelectCom).performClick();
		Intent pick = nextStarted(form);
		CityAction city = open(CityAction.class, pick);
		ListView list = (ListView) city.findViewById(R.id.mylist);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("E", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("value"));
		assertEquals("顺丰速运", ((HashMap<?, ?>) list.getAdapter().getItem(3)).get("value"));
		// Clicking row 2 leaves the picker open. Row 3 finishes it with result code 3 and the
		// company name, which is then fed back to the form by hand.
		shadowOf(list).performItemClick(2);
		assertTrue(!city.isFinishing());
		shadowOf(list).performItemClick(3);
		assertEquals(3, shadowOf(city).getResultCode());
		shadowOf(form).receiveResult(pick, 3, shadowOf(city).getResultIntent());
		assertEquals("顺丰速运", text(form, R.id.editCom));
		// A second picker left with its back control returns a result that leaves the chosen
		// company unchanged.
		CityAction back = open(CityAction.class, pick);
		back.findViewById(R.id.layoutback).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertEquals("顺丰速运", text(form, R.id.editCom));

		form.findViewById(R.id.btnOrder).performClick();
		// The form checks for a stored login before it checks any field.
		assertEquals("您没有登录请先登录！", ShadowToast.getTextOfLatestToast());
		loggedInUser();
		type(form, R.id.cityAddress, "");
		form.findViewById(R.id.btnOrder).performClick();
		assertEquals("请填写城市区县地址！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.cityAddress, "天津市南开区");
		type(form, R.id.editAddress, "");
		form.findViewById(R.id.btnOrder).performClick();
		assertEquals("请填写具体地址！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.editAddress, "鞍山西道2号");
		// With valid fields but no fix, the order waits for location.
		Constants.myMapLocation = null;
		form.findViewById(R.id.btnOrder).performClick();
		assertEquals("请稍候系统正在定位...！", ShadowToast.getTextOfLatestToast());
		Constants.myMapLocation = fix(39.15, 117.18);
		form.findViewById(R.id.btnOrder).performClick();
		Intent waiting = nextStarted(form);
		assertEquals("ServiceOrderActivity", screen(waiting));
		// The num extra carries the count of couriers notified, and the typed address is saved for
		// the next form.
		assertEquals("2", waiting.getStringExtra("num"));
		assertEquals("鞍山西道2号", prefs().getData("editAddress", ""));

		form = open(SendOrderActivity.class);
		form.findViewById(R.id.btnOrder).performClick();
		// A new order while one is open is refused after a backend check, so the toast is awaited.
		awaitToast("您还有未完成的订单");
	}

	@Test
	public void waitingScreenShowsGrabDialsAndRefusalHidesPanel() throws Exception {
		String phone = loggedInUser();
		String cid = placeOrder(phone);
		// The waiting screen reads its courier count from the stored num.
		prefs().saveData("num", "3");
		ServiceOrderActivity waiting = open(ServiceOrderActivity.class);
		assertEquals("已经通知了3位快递员，等待他们抢单!", text(waiting, R.id.textCount));
		courier("grab", "cid", cid, "kdyphone", "13900000001");
		View panel = waiting.findViewById(R.id.mainFrame);
		// The grab reaches the screen only through its poll, so the panel is awaited.
		waitUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("顺丰速运快递公司张师傅快递员已抢单成功。", text(waiting, R.id.contentText));
		waiting.findViewById(R.id.textPhone).performClick();
		assertEquals("tel:13900000001", nextStarted(waiting).getDataString());

		// Refusing the courier hides the panel and returns the order to status 0, so another
		// courier can grab it and bring the panel back.
		waiting.findViewById(R.id.btnFrameHr).performClick();
		waitUntil(() -> panel.getVisibility() == View.GONE);
		assertEquals(0, new JSONObject(post(Constants.strGetqiangdaninfo, "fromphone", phone)).getInt("status"));
		courier("grab", "cid", cid, "kdyphone", "13900000003");
		waitUntil(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("顺丰速运快递公司王师傅快递员已抢单成功。", text(waiting, R.id.contentText));
	}

	@Test
	public void leavingWaitingScreenStopsPollAndAnimation() throws Exception {
		String phone = loggedInUser();
		String cid = placeOrder(phone);
		// The controller is kept so that the test can run the full teardown after the back key.
		ActivityController<ServiceOrderActivity> controller = Robolectric.buildActivity(ServiceOrderActivity.class).setup();
		ServiceOrderActivity waiting = controller.get();
		waiting.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("HomeActivity", screen(nextStarted(waiting)));
		controller.pause().stop().destroy();
		// Runs any tasks already queued before the grab, so that only work posted after teardown
		// could change the screen.
		shadowOf(Looper.getMainLooper()).idle();
		courier("grab", "cid", cid, "kdyphone", "13900000001");
		int dots = visibleDots(waiting);
		// For 4 s, 40 checks 100 ms apart, the visible dot count must not change and the panel
		// must stay hidden, which shows that both the animation and the poll stopped.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(dots, visibleDots(waiting));
		}
		assertEquals(View.GONE, waiting.findViewById(R.id.mainFrame).getVisibility());
	}

	/**
	 * Counts the visible ImageViews in the activity's imgs array, from 0 up to its length.
	 */
	static int visibleDots(ServiceOrderActivity waiting) {
		int visible = 0;
		for (ImageView dot : waiting.imgs) {
			visible += dot.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	@Test
	public void agreeOpensPaymentAndGiveUpClosesOrder() throws Exception {
		String phone = loggedInUser();
		String cid = placeOrder(phone);
		courier("grab", "cid", cid, "kdyphone", "13900000003");
		ServiceOrderActivity waiting = open(ServiceOrderActivity.class);
		waitUntil(() -> waiting.findViewById(R.id.mainFrame).getVisibility() == View.VISIBLE);
		waiting.findViewById(R.id.btnFrameOk).performClick();
		Intent pay = nextStarted(waiting);
		assertEquals("PayActivity", screen(pay));
		assertEquals(cid, pay.getStringExtra("cid"));
		// Agreeing leaves the order in status 2 and opens payment for its cid.
		assertEquals(2, detail(cid).getInt("status"));

		String other = loggedInUser();
		placeOrder(other);
		ServiceOrderActivity second = open(ServiceOrderActivity.class);
		// The give-up button needs the cid that the screen loads from its poll.
		waitUntil(() -> !second.cid.isEmpty());
		second.findViewById(R.id.btnfq).performClick();
		assertEquals("SendOrderActivity", screen(nextStarted(second)));
		// Once the order is given up, the backend replies with the text "null" because the phone
		// has no open order.
		assertEquals("null", post(Constants.strGetqiangdaninfo, "fromphone", other));
	}

	@Test
	public void courierGivingUpAsksToOrderAgain() throws Exception {
		String phone = loggedInUser();
		String cid = placeOrder(phone);
		courier("grab", "cid", cid, "kdyphone", "13900000001");
		// When the courier gives up before the screen opens, the screen's poll raises the notice
		// dialog; its neutral button cancels the order and reopens the form.
		courier("giveUp", "cid", cid);
		ServiceOrderActivity waiting = open(ServiceOrderActivity.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "快递员放弃订单通知".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("SendOrderActivity", screen(nextStarted(waiting)));
		assertEquals("已取消", detail(cid).getString("statusdesc"));

		cid = placeOrder(phone);
		courier("grab", "cid", cid, "kdyphone", "13900000001");
		ServiceOrderActivity again = open(ServiceOrderActivity.class);
		waitUntil(() -> again.findViewById(R.id.mainFrame).getVisibility() == View.VISIBLE);
		// When the courier gives up after the panel is shown, agreeing goes back to the form with
		// a dialog instead of opening payment.
		courier("giveUp", "cid", cid);
		again.findViewById(R.id.btnFrameOk).performClick();
		assertEquals("SendOrderActivity", screen(nextStarted(again)));
		assertEquals("快递员放弃了您的订单，确定重新下单！", dialogMessage());
	}

	@Test
	public void payRefusesEmptyAmountThenClosesOrderAndGiveUpCancels() throws Exception {
		String phone = loggedInUser();
		String cid = placeOrder(phone);
		courier("grab", "cid", cid, "kdyphone", "13900000001");
		post(Constants.strUserokdelcancal, "fromphone", phone, "cid", cid, "type", "0");
		// Grab, user acceptance with type "0" and pick-up bring the order to the state that the
		// payment screen describes.
		courier("pickUp", "cid", cid);
		PayActivity pay = open(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("cid", cid));
		waitUntil(() -> text(pay, R.id.textDesc).startsWith("订单号：" + cid));
		assertTrue(text(pay, R.id.textDesc).contains("已取件，待付款"));
		pay.findViewById(R.id.btnPay).performClick();
		// An empty amount is refused locally; amount 12 marks the order paid with amount "12".
		assertEquals("请填写与快递员商定的金额！", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.editCode, "12");
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("HomeActivity", screen(nextStarted(pay)));
		assertEquals("已付款", detail(cid).getString("statusdesc"));
		assertEquals("12", detail(cid).getString("amount"));

		String second = placeOrder(phone);
		// This order has no courier, and giving up on the payment screen cancels it.
		PayActivity giveUp = open(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("cid", second));
		giveUp.findViewById(R.id.btnFq).performClick();
		assertEquals("SendOrderActivity", screen(nextStarted(giveUp)));
		assertEquals("已取消", detail(second).getString("statusdesc"));
	}
}
