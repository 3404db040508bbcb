package com.teltenor.sichuan.jsp.common;

/**
 * 请求结束后回调
 */
public interface HttpConnectionCallback {
	/**
	 * @param response 服务器返回的文本，连接失败时为null
	 */
	void execute(String response);
}
