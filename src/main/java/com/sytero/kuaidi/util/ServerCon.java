/*
 * Sends one HTTP request per call and returns the whole reply body decoded as UTF-8. The params
 * map, when given, is written as a URL-encoded form body, and any status other than 200 becomes an
 * IOException.
 */
package com.sytero.kuaidi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/** Talks to the backend: form fields in UTF-8, the reply body back as text. */
public class ServerCon {

	/** Any failure throws; callers show 服务器交互错误！. A null field value is sent empty. */
	public static String sendMessage(String url, String method, Map<String, String> params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Locale.ROOT makes "post" become "POST" under any device locale, including Turkish
			// casing rules for i.
			connection.setRequestMethod(method.toUpperCase(Locale.ROOT));
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) body.append('&');
					String value = entry.getValue() == null ? "" : entry.getValue();
					// Keys and values are form-encoded, so {"a": "x y", "b": null} becomes
					// a=x+y&b=, in the map's iteration order.
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on every path, including thrown errors, so the connection is always
			// disconnected.
			connection.disconnect();
		}
	}
}
