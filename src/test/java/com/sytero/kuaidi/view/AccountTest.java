/*
 * Drives the registration, login and password-reset screens through their real click handlers
 * under Robolectric, against the backend that AppTestBase starts. Each test fills fields with
 * type(), clicks, then checks the toast, dialog, next started intent and stored preferences. Fresh
 * numbers from newPhone() keep one test's accounts and codes apart from another's. An SMS code can
 * only be read from backend.smsCode after a send for that phone, so each flow clicks send before
 * typing the code.
 */
package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, forgot password. */
public class AccountTest extends AppTestBase {

	@Test
	public void registerWithSmsCodeStoresLoginAndOpensHome() throws Exception {
		RegstActivity regst = open(RegstActivity.class);
		String phone = newPhone();
		type(regst, R.id.userPhone, phone);
		Button send = (Button) regst.findViewById(R.id.btnSend);
		send.performClick();
		// Sending runs off the click, so the test waits until the button text turns into a seconds
		// countdown; the button stays disabled for that countdown.
		waitUntil(() -> send.getText().toString().matches("\\d+秒后可重新发送"));
		assertFalse(send.isEnabled());

		// Read only after the send click above, because the backend holds no code for the phone
		// before that.
		type(regst, R.id.msgcode, backend.smsCode(phone));
		type(regst, R.id.userPass, "123456");
		((CheckBox) regst.findViewById(R.id.checkIs)).setChecked(true);
		// The agreement box is ticked first; left unticked, the click stops at the agreement
		// toast, as the next test shows.
		regst.findViewById(R.id.nextBut).performClick();
		assertEquals("HomeActivity", screen(nextStarted(regst)));
		assertEquals(phone, prefs().getData("userName", ""));
		// The stored password is the MD5 hash of what was typed, not the plain text.
		assertEquals(StringUtil.md5("123456"), prefs().getData("userPass", ""));
		assertEquals("1", prefs().getData("isUser", ""));

		// The home intent was already taken at the line above, so the next started intent is the
		// agreement screen.
		regst.findViewById(R.id.xieyi).performClick();
		XieyiActivity xieyi = open(XieyiActivity.class, nextStarted(regst));
		assertEquals(Constants.strXieyi, shadowOf((WebView) xieyi.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void registerRefusesBadInputWrongCodeAndTakenPhone() throws Exception {
		RegstActivity regst = open(RegstActivity.class);
		// Each row holds phone, code, password and expected toast. The rows are ordered so that
		// each one passes the checks the earlier rows fail: a short phone, then a one-digit code,
		// then a five-character password, then valid input with the box still unticked.
		String[][] cases = { { "12345", "1234", "123456", "手机号码不正确！" }, { newPhone(), "1", "123456", "验证码格式不正确!！" },
				{ newPhone(), "1234", "12345", "密码最少6位！" }, { newPhone(), "1234", "123456", "阅读并同意协议才可以注册！" } };
		for (String[] c : cases) {
			type(regst, R.id.userPhone, c[0]);
			type(regst, R.id.msgcode, c[1]);
			type(regst, R.id.userPass, c[2]);
			regst.findViewById(R.id.nextBut).performClick();
			// Toasts are read without waiting, so these checks run on the click itself, before any
			// request.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) regst.findViewById(R.id.checkIs)).setChecked(true);
		// With the box ticked, the last row's input passes every local check and reaches the
		// backend, which refuses code 1234 with a dialog rather than a toast.
		regst.findViewById(R.id.nextBut).performClick();
		awaitDialog("验证码不正确");

		// loggedInUser() has already registered this phone, so asking for a code is refused.
		type(regst, R.id.userPhone, loggedInUser());
		regst.findViewById(R.id.btnSend).performClick();
		awaitDialog("该手机号已注册");
	}

	@Test
	public void loginChecksInputShowsRefusalAndStoresLoginResumingPush() throws Exception {
		String phone = loggedInUser();
		// The stored phone is kept but the login flags are cleared, which makes the screen act as
		// logged out.
		prefs().saveData("isUser", "");
		prefs().saveData("id", "");
		// Push is stopped here so that the last assertion can show that login starts it again.
		JPushInterface.stopPush(RuntimeEnvironment.getApplication());
		LoginActivity login = open(LoginActivity.class);
		// The login screen fills in the phone from the stored userName.
		assertEquals(phone, ((TextView) login.findViewById(R.id.userPhone)).getText().toString());

		type(login, R.id.userPass, "12345");
		login.findViewById(R.id.loginBut).performClick();
		assertEquals("密码最少6位！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userPass, "654321");
		// A six-character password passes the local check, so the refusal comes from the backend
		// as a dialog.
		login.findViewById(R.id.loginBut).performClick();
		awaitDialog("密码错误");
		// The wrong password is still typed, but an unknown phone gets its own dialog.
		type(login, R.id.userPhone, newPhone());
		login.findViewById(R.id.loginBut).performClick();
		awaitDialog("该用户不存在");

		type(login, R.id.userPhone, phone);
		type(login, R.id.userPass, "123456");
		login.findViewById(R.id.loginBut).performClick();
		Intent home = nextStarted(login);
		assertEquals("HomeActivity", screen(home));
		// The home intent carries isguanggao "1", the flag HomeTest uses to show the ad.
		assertEquals("1", home.getStringExtra("isguanggao"));
		assertEquals("1", prefs().getData("isUser", ""));
		assertFalse(prefs().getData("id", "").isEmpty());
		assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void forgotPasswordSetsNewPasswordThatLogsIn() throws Exception {
		ForgetActivity forget = open(ForgetActivity.class);
		// For an unregistered phone the send is refused, and the submit button stays disabled.
		type(forget, R.id.userPhone, newPhone());
		forget.findViewById(R.id.btnSend).performClick();
		awaitDialog("该手机号未注册");
		assertFalse(forget.findViewById(R.id.forgetBut).isEnabled());

		String phone = loggedInUser();
		type(forget, R.id.userPhone, phone);
		forget.findViewById(R.id.btnSend).performClick();
		// Submit becomes enabled only once the send for a registered phone succeeds.
		waitUntil(() -> forget.findViewById(R.id.forgetBut).isEnabled());
		type(forget, R.id.msgcode, backend.smsCode(phone));
		type(forget, R.id.userPass, "654321");
		forget.findViewById(R.id.forgetBut).performClick();
		assertEquals("LoginActivity", screen(nextStarted(forget)));
		assertEquals("找回密码成功请登陆！", ShadowToast.getTextOfLatestToast());
		// The new password is checked with a direct login post using its MD5 hash, without going
		// through the screen.
		JSONObject login = new JSONObject(post(Constants.strVipLogin, "phone", phone, "pwd", StringUtil.md5("654321")));
		assertEquals("ok", login.getString("msg"));
		// After a successful reset the backend no longer holds a code for the phone.
		assertNull(backend.smsCode(phone));
	}
}
