package com.nd.dianjin.other;

/**
 * Told by AdWebView when the ad page's close link is clicked.
 */
public interface WebViewListener {
	public void onAdClosed();
}
