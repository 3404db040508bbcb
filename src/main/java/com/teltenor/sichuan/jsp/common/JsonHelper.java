/*
 * Parses server text into a JSONObject; malformed text or a non-object throws JSONException.
 */
package com.teltenor.sichuan.jsp.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	/**
	 * 把服务器返回的文本转成JSON对象
	 */
	public static JSONObject getJson(String text) throws JSONException {
		return new JSONObject(text);
	}
}
