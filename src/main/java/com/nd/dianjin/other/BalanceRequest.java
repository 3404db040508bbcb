package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

/**
 * Asks for the account's balance; the result is the balance, e.g. {"code":0,"data":12.0} gives 12.
 */
public class BalanceRequest extends BaseRequest<Float> {

	public BalanceRequest(WebServiceListener<Float> listener) {
		super("/balance", DianJinPlatform.DIANJIN_ERROR_GET_BALANCE_FAILED, listener);
	}

	@Override
	protected Float parse(JSONObject answer) throws Exception {
		return (float) answer.getDouble("data");
	}
}
