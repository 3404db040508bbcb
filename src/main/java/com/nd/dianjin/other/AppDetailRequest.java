/*
 * Fetches one offer app's detail from /appdetail by sending its id, and turns the "data" object
 * into an AppInfo with the same parser used for list entries. DIANJIN_ERROR is passed to the base
 * request as its failure code.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * 请求一个推广应用的详情（/appdetail）：简介、更新时间和截图
 */
public class AppDetailRequest extends BaseRequest<AppInfo> {
	private final int appId;

	@SuppressWarnings("unchecked")
	public AppDetailRequest(int appId, WebServiceListener listener) {
		super("/appdetail", DianJinPlatform.DIANJIN_ERROR, listener);
		this.appId = appId;
	}

	@Override
	protected void putParams(Map<String, String> params) {
		// The id is sent as a decimal string, for example 42 becomes "42".
		params.put("id", String.valueOf(appId));
	}

	@Override
	protected AppInfo parse(JSONObject answer) throws Exception {
		// org.json's getJSONObject throws JSONException when "data" is missing or is not an
		// object.
		return AppListLoader.parseApp(answer.getJSONObject("data"));
	}
}
