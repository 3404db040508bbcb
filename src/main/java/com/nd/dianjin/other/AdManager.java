package com.nd.dianjin.other;

import android.content.Context;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the service (/ad) for the ad page of an app and hands it to the callback set last. An
 * answer that arrives after a banner was released (stopped) is dropped.
 */
public class AdManager {
	public static boolean stopped = false;

	private static AdManager instance;
	private AdLoadCallback callback;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	private AdManager() {
	}

	/**
	 * Only queues the request, so the callback may still be set right after this call.
	 */
	public void requestAd(Context context, String appSecret) {
		stopped = false;
		RequestQueue.add(new AdRequest(appSecret, new WebServiceListener<String>() {
			@Override
			public void onResponse(int responseCode, String adCode) {
				if (responseCode != DianJinPlatform.DIANJIN_SUCCESS) {
					Logger.e("AdManager", "no ad, code " + responseCode);
				} else if (!stopped) {
					callback.onAdLoaded(adCode);
				}
			}
		}));
	}

	public void setCallback(AdLoadCallback callback) {
		this.callback = callback;
	}

	static class AdRequest extends BaseRequest<String> {
		private final String appSecret;

		AdRequest(String appSecret, WebServiceListener<String> listener) {
			super("/ad", DianJinPlatform.DIANJIN_ERROR, listener);
			this.appSecret = appSecret;
		}

		@Override
		protected void putParams(Map<String, String> params) {
			params.put("appSecret", appSecret);
		}

		@Override
		protected String parse(JSONObject answer) throws Exception {
			return answer.getString("data");
		}
	}
}
