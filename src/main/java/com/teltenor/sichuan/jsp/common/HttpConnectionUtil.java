/*
 * Blocking HTTP requests with HttpURLConnection. Parameters are URL-encoded into the query string.
 * The body text, or null, goes to the callback on the same thread before the call returns.
 */
package com.teltenor.sichuan.jsp.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpConnectionUtil {

	public static enum HttpMethod {
		GET
	}

	/**
	 * 同步请求，结果交给callback
	 */
	public void syncConnect(String url, HttpMethod method,
			HttpConnectionCallback callback) {
		syncConnect(url, null, method, callback);
	}

	/**
	 * 同步请求，参数拼在地址后面；失败时callback收到null
	 */
	public void syncConnect(String url, HashMap<String, String> params,
			HttpMethod method, HttpConnectionCallback callback) {
		String result = null;
		HttpURLConnection con = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> p : params.entrySet()) {
					// Uses ? before the first parameter and & after it, also when the URL already
					// has a query; e.g. a?x=1 with k=v gives a?x=1&k=v. Parameter order follows
					// the HashMap.
					sb.append(sb.indexOf("?") < 0 ? '?' : '&');
					sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
			con = (HttpURLConnection) new URL(sb.toString()).openConnection();
			con.setRequestMethod(method.name());
			// Any status other than 200 leaves result null, the same as a connection error.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
				// The body is decoded as UTF-8 whatever charset the response declares.
				result = bos.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		// Called outside the try, so an exception from the callback reaches the caller.
		callback.execute(result);
	}
}
