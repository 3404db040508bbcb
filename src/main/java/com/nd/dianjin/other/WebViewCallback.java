package com.nd.dianjin.other;

/**
 * Told by AdWebView when a link on the ad page is clicked.
 */
public interface WebViewCallback {
	public void onAdClicked(String url);
}
