package com.nd.dianjin.other;

import com.nd.dianjin.AdBanner;

/**
 * Hides the banner's ad when the ad page's close link is clicked.
 */
public class BannerWebViewListener implements WebViewListener {
	private final AdBanner banner;

	public BannerWebViewListener(AdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onAdClosed() {
		AdBanner.hideAd(banner);
	}
}
