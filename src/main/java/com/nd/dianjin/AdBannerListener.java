package com.nd.dianjin;

/**
 * Told by AdBanner when its ad is shown and when it is hidden again.
 */
public interface AdBannerListener {
	public void onAdShown();

	public void onAdHidden();
}
