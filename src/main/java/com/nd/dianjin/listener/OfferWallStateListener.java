package com.nd.dianjin.listener;

/**
 * Told when the offer wall opens (DianJinPlatform.DIANJIN_OFFERWALL_START) and when it closes
 * (DIANJIN_OFFERWALL_DESTROY).
 */
public interface OfferWallStateListener {

	void onOfferWallState(int state);
}
