package com.sytero.kuaidi.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringUtil {

	/** An 11-digit mainland mobile number. */
	public static boolean isCellphone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 32 lower-case hex digits of the MD5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
