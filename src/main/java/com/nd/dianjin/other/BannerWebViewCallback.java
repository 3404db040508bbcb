/*
 * Turns an ad click into an ACTION_VIEW intent for the clicked URL, started from the banner's
 * context so the system chooses the handler.
 */
package com.nd.dianjin.other;

import android.content.Intent;
import android.net.Uri;

import com.nd.dianjin.AdBanner;

/**
 * Opens a clicked ad link in the browser.
 */
public class BannerWebViewCallback implements WebViewCallback {
	private final AdBanner banner;

	public BannerWebViewCallback(AdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onAdClicked(String url) {
		banner.getContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
