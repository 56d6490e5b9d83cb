/*
 * Makes blocking HTTP requests with HttpURLConnection and returns the body as a UTF-8 string.
 * httpGet and httpPost configure the connection and then share readBody, which turns any non-2xx
 * status into null. Every exception is caught and printed and also gives null, and the connection
 * is always disconnected in finally. As a result, callers cannot tell a failed request from a
 * non-2xx reply.
 */
package com.obtevo.app.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求基础类：GET/POST，返回响应内容，失败时返回null
 */
public class HttpBase {

	/**
	 * In milliseconds: 10 s to connect and 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	// GET请求，返回响应内容，失败返回null
	public static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// POST请求，form以application/x-www-form-urlencoded字段发送（可为空），返回响应内容，失败返回null
	public static String httpPost(String url, Map<String, String> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null form throws inside the try, so the call returns null without connecting. An
			// empty map sends an empty body.
			for (Map.Entry<String, String> entry : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as empty; e.g. {a=null} becomes "a=".
				String value = entry.getValue() == null ? "" : entry.getValue();
				// Keys and values are URL-encoded, so {k: "a b&c"} becomes k=a+b%26c.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			// Encoded to bytes before connecting so the exact length is known for fixed-length
			// streaming.
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of data.length instead of buffering or chunking, so exactly
			// that many bytes must be written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			// Closed after the whole body is written and before readBody asks for the response
			// code.
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 读取响应内容，非2xx状态返回null
	private static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Only 200 through 299 are read; e.g. 199 or 300 returns null without touching the stream.
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads in 4 KB chunks until end of stream, holding the whole body in memory.
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		// Decodes as UTF-8 regardless of any charset the server declares.
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
