package com.nd.dianjin.widget.ad;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.dianjin.other.WebViewCallback;
import com.nd.dianjin.other.WebViewListener;

/**
 * Shows the ad page. Clicked links do not load here: the close link goes to the listener, any
 * other link to the callback.
 */
public class AdWebView extends WebView {
	public static final String CLOSE_URL = "adbanner://close";

	public AdWebView(Context context, final WebViewCallback callback,
			final WebViewListener listener) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CLOSE_URL)) {
					listener.onAdClosed();
				} else {
					callback.onAdClicked(url);
				}
				return true;
			}
		});
	}
}
