package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the points service: posts its parameters to SdkConfig.serverUrl + path, reads the
 * answer {"code":N,"data":...} and hands code and result to the listener on the main thread.
 * A request that cannot reach the service, or gets an answer it cannot read, answers errorCode.
 */
public abstract class BaseRequest<T> {

	private final String path;
	private final int errorCode;
	private final WebServiceListener<T> listener;

	protected BaseRequest(String path, int errorCode, WebServiceListener<T> listener) {
		this.path = path;
		this.errorCode = errorCode;
		this.listener = listener;
	}

	/**
	 * Adds this request's own parameters; the account's (appId, deviceId, channel) are already in.
	 */
	protected void putParams(Map<String, String> params) {
		// 默认没有自己的参数
	}

	/**
	 * Reads the result out of an answer with code 0.
	 */
	protected abstract T parse(JSONObject answer) throws Exception;

	/**
	 * Runs on the executor's thread.
	 */
	void execute() {
		int code;
		T result = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appId", String.valueOf(SdkConfig.appId));
			params.put("deviceId", DeviceInfo.getDeviceId(DianJinPlatform.sContext));
			params.put("channel", SdkConfig.channel);
			putParams(params);
			JSONObject answer = new JSONObject(HttpRequestExecutor.post(SdkConfig.serverUrl + path, params));
			code = answer.getInt("code");
			if (code == DianJinPlatform.DIANJIN_SUCCESS) {
				result = parse(answer);
			}
		} catch (Exception e) {
			Logger.e("BaseRequest", path + " failed: " + e);
			code = errorCode;
			result = null;
		}
		final int responseCode = code;
		final T responseResult = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(responseCode, responseResult);
			}
		});
	}
}
