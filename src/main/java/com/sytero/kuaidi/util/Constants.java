/*
 * Holds three things: the backend addresses, each built once at class load by appending a path to
 * strServer; the last location fix shared between screens; and helpers that read the app's version
 * and the phone's identifiers. Every helper catches any exception and returns an empty string or
 * zero, so callers see a blank value instead of a failure.
 */
package com.sytero.kuaidi.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;

/**
 * The backend's addresses, all on one base taken from the JVM system property kuaidi.server, and
 * the app's shared values.
 */
public class Constants {
	/**
	 * The property is read once, when Constants is first loaded, so it must be set before any
	 * address is used. The base needs a trailing slash because each path is appended with no
	 * separator.
	 */
	public static final String strServer = System.getProperty("kuaidi.server", "http://www.parcel-share.example/");

	/**
	 * Each address is the base plus a path. With base B, login posts to B followed by vip/login.
	 */
	public static final String strVipLogin = strServer + "vip/login";
	public static final String strVipreg = strServer + "vip/register";
	public static final String strVipSmsSend = strServer + "vip/sendSms";
	public static final String strzhVipSmsSend = strServer + "vip/sendSmsForget";
	public static final String strVipsetnewwd = strServer + "vip/setNewPwd";
	public static final String strFankui = strServer + "feedback";
	public static final String strGetKdCodes = strServer + "kd/companies";
	public static final String strGetKdCodes1 = strServer + "kd/companiesByLetter";
	public static final String strGetKd = strServer + "kd/track";
	public static final String strGetKdnumbers = strServer + "kd/numbers";
	public static final String strDelKd = strServer + "kd/delete";
	public static final String strVipHistoryDingdan = strServer + "order/history";
	public static final String strUserTuijin = strServer + "recommend/list";
	public static final String strUserTuijian = strServer + "recommend/courier";
	public static final String strUsertuijian = strServer + "recommend/mine";
	public static final String strSettuijian = strServer + "recommend/setCourier";
	public static final String strCommandtuijian = strServer + "recommend/set";
	public static final String strGetlastversion = strServer + "version/latest";
	public static final String strAd = strServer + "ad";
	public static final String strNearKdyusers = strServer + "courier/near";
	public static final String strGetdingdaninfo = strServer + "order/info";
	public static final String strDdcreate = strServer + "order/create";
	public static final String strGetqiangdaninfo = strServer + "order/grabInfo";
	public static final String strUserokdelcancal = strServer + "order/answer";
	public static final String strGetDingdan = strServer + "order/detail";
	public static final String strPay = strServer + "order/pay";
	public static final String strXieyi = strServer + "page/agreement.html";
	public static final String strZhinan = strServer + "page/guide.html";
	public static final String strTuijianjiangli = strServer + "page/rewards.html";
	public static final String strDown = strServer + "weixin/download.jsp";

	/** The service number that the about screen shows and dials. */
	public static final String callPhone = "4008008000";

	/** The last location fix: HomeActivity sets it, SendOrderActivity reads it. */
	public static AMapLocation myMapLocation = null;

	/**
	 * Returns versionName of this app's own package, or an empty string if the lookup throws.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns versionCode of this app's own package, or 0 when the lookup throws.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the device ID from TelephonyManager. A null ID and any exception, such as a
	 * SecurityException without phone-state permission, both become an empty string.
	 */
	public static String getPhoneImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the line-1 number from TelephonyManager. A null number or an exception becomes an
	 * empty string.
	 */
	public static String getPhoneNumber(Context context) {
		try {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}
}
