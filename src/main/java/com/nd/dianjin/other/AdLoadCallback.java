package com.nd.dianjin.other;

import com.nd.dianjin.AdBanner;

/**
 * Puts a loaded ad page into the banner's web view, then shows it at once if the window has focus.
 * Otherwise the ad waits until focus returns.
 */
public class AdLoadCallback {
	private final AdBanner banner;

	public AdLoadCallback(AdBanner banner) {
		this.banner = banner;
	}

	public void onAdLoaded(String adCode) {
		AdBanner.setAdCode(banner, adCode);
		if (AdBanner.getWebView(banner) == null) {
			AdBanner.attachWebView(banner);
		}
		AdBanner.prepareAnimations(banner);
		// The base URL lets the page's relative links and images point at the ad server.
		AdBanner.getWebView(banner).loadDataWithBaseURL(SdkConfig.serverUrl,
				adCode, "text/html", "utf-8", null);
		if (AdBanner.isWindowFocused(banner)) {
			AdBanner.getAdHandler(banner).sendEmptyMessage(101);
		} else {
			AdBanner.setPendingLoad(banner, true);
		}
	}
}
