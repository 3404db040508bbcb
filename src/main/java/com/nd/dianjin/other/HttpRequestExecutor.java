package com.nd.dianjin.other;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the queued requests one after another on a background thread, in the order they were
 * added. shutdown stops it; the next getInstance starts a new one.
 */
public class HttpRequestExecutor {

	private static HttpRequestExecutor instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized HttpRequestExecutor getInstance() {
		if (instance == null) {
			instance = new HttpRequestExecutor();
		}
		return instance;
	}

	void execute(final BaseRequest<?> request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				request.execute();
			}
		});
	}

	/**
	 * Requests already queued still run; new ones go to the next instance.
	 */
	public void shutdown() {
		synchronized (HttpRequestExecutor.class) {
			if (instance == this) {
				instance = null;
			}
		}
		executor.shutdown();
	}

	/**
	 * Posts params form-encoded to url and returns the answer's body as UTF-8 text.
	 */
	static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
