package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Spends amount from the account. The service takes it only when the balance holds it, else
 * answers 6002; on success the result is the consume's id.
 */
public class ConsumeRequest extends BaseRequest<Integer> {

	private final float amount;

	public ConsumeRequest(float amount, WebServiceListener<Integer> listener) {
		super("/consume", DianJinPlatform.DIANJIN_ERROR_REQUES_CONSUNE, listener);
		this.amount = amount;
	}

	@Override
	protected void putParams(Map<String, String> params) {
		params.put("amount", String.valueOf(amount));
	}

	@Override
	protected Integer parse(JSONObject answer) throws Exception {
		return answer.getInt("data");
	}
}
