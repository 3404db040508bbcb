package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * 为已上报安装的应用（OfferAppAdapter.lastAppId）请求奖励。0 为已奖励，4000 不再奖励，
 * 4004 应用已下架；连不上时为 4001
 */
public class EarnMoneyTask extends BaseRequest<Integer> {

	private final int appId = OfferAppAdapter.lastAppId;

	@SuppressWarnings("unchecked")
	public EarnMoneyTask(WebServiceListener listener) {
		super("/earn", 4001, listener);
	}

	@Override
	protected void putParams(Map<String, String> params) {
		params.put("id", String.valueOf(appId));
	}

	/**
	 * 结果为奖励的数额（取整）
	 */
	@Override
	protected Integer parse(JSONObject answer) throws Exception {
		return answer.getInt("data");
	}
}
