/*
 * Builds the install report for the app last picked on the offer wall. It gives BaseRequest that
 * app's id as the id parameter for the /install endpoint. It reads the answer's data field as an
 * int result.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * 安装上报：告诉服务器最近一次从推广墙下载的应用（OfferAppAdapter.lastAppId）已在本机安装。
 * 服务器答 0 时才可请求奖励，3000 表示本机已安装过；连不上时为 3001
 */
public class InstallReportTask extends BaseRequest<Integer> {

	/**
	 * Read once, when the task is built, so a later change to lastAppId does not alter a task
	 * already created.
	 */
	private final int appId = OfferAppAdapter.lastAppId;

	public InstallReportTask(WebServiceListener listener) {
		this("/install", 3001, listener);
	}

	@SuppressWarnings("unchecked")
	protected InstallReportTask(String path, int errorCode, WebServiceListener listener) {
		super(path, errorCode, listener);
	}

	@Override
	protected void putParams(Map<String, String> params) {
		params.put("id", String.valueOf(appId));
	}

	/**
	 * 结果为服务器的安装记录号
	 */
	@Override
	protected Integer parse(JSONObject answer) throws Exception {
		// getInt throws JSONException when data is missing or not a number.
		return answer.getInt("data");
	}
}
