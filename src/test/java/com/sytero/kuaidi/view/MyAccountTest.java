/*
 * Tests the account screen and the screens it opens: navigation rows, the version check, sharing,
 * logout, paged order history, feedback, about, and the help and reward web pages. Each test
 * builds its own state through AppTestBase posts before opening a screen. PostingWebView replaces
 * WebView.postUrl through @Config, so the reward page's POST body can be read back.
 */
package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.PullDownView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The account screen and what it opens. */
public class MyAccountTest extends AppTestBase {

	@Test
	public void accountOpensItsScreensChecksVersionSharesAndLogsOut() throws Exception {
		String phone = loggedInUser();
		MyAccountActivity account = open(MyAccountActivity.class);
		assertEquals(phone, text(account, R.id.textPhone));
		// The two arrays are parallel: clicking rows[i] must start screens[i], and one intent is
		// taken per click in this order.
		int[] rows = { R.id.myOrder, R.id.layoutHelp, R.id.layoutAdvice, R.id.layoutAbout, R.id.myTjm };
		String[] screens = { "MyOrderActivity", "WebViewActivity", "AdviceActivity", "AboutActivity", "RecommendActivity" };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i], screen(nextStarted(account)));
		}

		// With the default installed version, the backend offers version 2.0; its positive button
		// opens Constants.strDown.
		account.findViewById(R.id.myVersion).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本 2.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Constants.strDown, nextStarted(account).getDataString());
		// Setting the installed versionCode to 2 makes the same check report that the app is up to
		// date.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		account.findViewById(R.id.myVersion).performClick();
		awaitDialog("您已经是最新版本了！");

		account.findViewById(R.id.layoutShare).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent that is checked
		// below.
		Intent chooser = nextStarted(account);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.parcel-share.example/weixin/download.jsp"));

		account.findViewById(R.id.btnLoginOut).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("LoginActivity", screen(nextStarted(account)));
		// The defaults "1" and "x" make these checks prove that empty strings were stored, not
		// that the keys are missing.
		assertEquals("", prefs().getData("isUser", "1"));
		assertEquals("", prefs().getData("userPass", "x"));
		assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void myOrdersPageRefreshMoreAndOpenDetails() throws Exception {
		// No login is stored yet in this test, so the screen shows the empty message and hides the
		// list.
		MyOrderActivity none = open(MyOrderActivity.class);
		waitUntil(() -> "没有查询到您的订单！".equals(text(none, R.id.textMsg)));
		assertEquals(View.GONE, none.findViewById(R.id.pull_down_view).getVisibility());

		String phone = loggedInUser();
		String first = placeOrder(phone);
		// Each order is closed with type "2" before the next is placed, because placeOrder reads
		// back the phone's one open order. This gives eleven closed orders in all.
		post(Constants.strUserokdelcancal, "fromphone", phone, "cid", first, "type", "2");
		for (int i = 0; i < 10; i++) {
			post(Constants.strUserokdelcancal, "fromphone", phone, "cid", placeOrder(phone), "type", "2");
		}
		// The backend refuses the history request, so refreshUntil keeps pulling to refresh until
		// the list shows one page of 10 rows plus the footer.
		backend.refuse.add("order/history");
		MyOrderActivity orders = open(MyOrderActivity.class);
		PullDownView pullDown = (PullDownView) orders.findViewById(R.id.pull_down_view);
		ListView list = pullDown.getListView();
		refreshUntil(pullDown, 10 + 1);

		// A 40-pixel pull stays below the refresh threshold, so the header at child 0 stays
		// hidden; a 300-pixel pull starts a refresh.
		pull(pullDown, 40);
		assertEquals(View.GONE, pullDown.getChildAt(0).getVisibility());
		pull(pullDown, 300);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refreshing),
				((TextView) pullDown.findViewById(R.id.pulldown_header_text)).getText().toString());
		waitUntil(() -> pullDown.getChildAt(0).getVisibility() == View.GONE);
		// The refresh reloads the first page, so the count is back to 10 rows plus the footer.
		assertEquals(11, list.getAdapter().getCount());

		// Scrolls half a screen at a time, up to 20 times, until position 10, the last row, is
		// visible.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < 10; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		assertEquals(10, list.getLastVisiblePosition());
		// The idle scroll state with the last row in view loads the next page, which holds the
		// eleventh order; the count becomes 12 with the footer.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> list.getAdapter().getCount() == 11 + 1);

		// Row 10 is the eleventh order, the first one placed, and its cid travels as the dkid
		// extra.
		shadowOf(list).performItemClick(10);
		Intent detail = nextStarted(orders);
		assertEquals(first, detail.getStringExtra("dkid"));
		MyOrderItem item = open(MyOrderItem.class, detail);
		waitUntil(() -> text(item, R.id.textCode).equals("订单号：" + first));
		assertEquals("寄件地址：天津市南开区鞍山西道1号", text(item, R.id.textAddress));
		assertEquals("订单状态：已取消", text(item, R.id.textTypeMsg));
	}

	@Test
	public void feedbackRefusesEmptyAndThanksWhenSent() throws Exception {
		loggedInUser();
		AdviceActivity advice = open(AdviceActivity.class);
		// Whitespace alone counts as empty feedback.
		type(advice, R.id.editDesc, "   ");
		advice.findViewById(R.id.btnSub).performClick();
		assertEquals("请填写意见！", ShadowToast.getTextOfLatestToast());
		type(advice, R.id.editDesc, "快递员很准时");
		advice.findViewById(R.id.btnSub).performClick();
		awaitToast("提交成功！");
		// After a successful send the text field is cleared.
		assertEquals("", text(advice, R.id.editDesc));
	}

	@Test
	public void aboutShowsVersionAndDialsServicePhone() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("1.0", text(about, R.id.textVersion));
		assertEquals("联系电话：" + Constants.callPhone, text(about, R.id.textPhone));
		about.findViewById(R.id.textPhone).performClick();
		Intent dial = nextStarted(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + Constants.callPhone, dial.getDataString());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void helpAndRewardPagesLoadWithTheUsersLogin() throws Exception {
		String phone = loggedInUser();
		WebView help = (WebView) open(WebViewActivity.class).findViewById(R.id.webview);
		assertEquals(Constants.strZhinan + "?phone=" + phone, shadowOf(help).getLastLoadedUrl());
		WebView rewards = (WebView) open(RewardActivity.class).findViewById(R.id.webview);
		PostingWebView posted = Shadow.extract(rewards);
		assertEquals(Constants.strTuijianjiangli, posted.url);
		assertEquals("phone=" + phone + "&pwd=" + prefs().getData("userPass", ""), posted.data);
		assertNull(shadowOf(rewards).getLastLoadedUrl());
	}

	/** Keeps what a WebView is asked to post, which the host's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Hold the last postUrl call's URL and body, decoded with the platform default charset;
		 * both stay null until a post is made.
		 */
		String url, data;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			this.data = new String(postData);
		}
	}
}
