package com.nd.dianjin.listener;

/**
 * Told when an app installed from the offer wall has been rewarded: code
 * DianJinPlatform.APP_ACTIVATED_SUCESS with the reward, or APP_ACTIVATED_ERROR with 0.
 */
public interface AppActivatedListener {

	void onAppActivatedResponse(int responseCode, float money);
}
