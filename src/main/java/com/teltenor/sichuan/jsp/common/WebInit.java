/*
 * Copies one file from the server's /content/jsp/ path to the same relative path under
 * Constant.LOCAL_CONTENT. run does blocking network and file I/O, so it belongs on a background
 * thread. Errors are only printed, and the caller gets no result.
 */
package com.teltenor.sichuan.jsp.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebInit implements Runnable {

	private String localPath;
	private String url;

	public WebInit(String path) {
		// The same path goes onto both bases, so "a/b.html" maps to HOST + "/content/jsp/a/b.html"
		// and to LOCAL_CONTENT + "a/b.html".
		this.url = Constant.HOST + "/content/jsp/" + path;
		this.localPath = Constant.LOCAL_CONTENT + path;
	}

	@Override
	public void run() {
		try {
			URL u = new URL(url);
			try {
				HttpURLConnection con = (HttpURLConnection) u
						.openConnection();

				con.connect();
				InputStream is = con.getInputStream();
				FileOutputStream fos = new FileOutputStream(localPath);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
