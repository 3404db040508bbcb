package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;
import com.nd.dianjin.widget.ad.AdWebView;

/**
 * Shows (101) and hides (103) the banner's ad on the thread that made it. The display mode is 1
 * while the ad shows and 0 otherwise, so a repeated message neither replays the animation nor
 * tells the listener twice.
 */
public class AdBannerHandler extends Handler {
	private final AdBanner banner;

	public AdBannerHandler(AdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void handleMessage(Message msg) {
		AdWebView webView = AdBanner.getWebView(banner);
		// A message still queued when the banner was released finds no web view.
		if (webView == null) {
			return;
		}
		AdBannerListener listener = AdBanner.getListener(banner);
		switch (msg.what) {
		case 101:
			if (AdBanner.getDisplayMode(banner) == 0) {
				AdBanner.setDisplayMode(banner, 1);
				webView.setVisibility(View.VISIBLE);
				webView.startAnimation(AdBanner.getAnimationSet(banner));
				if (listener != null) {
					listener.onAdShown();
				}
			}
			break;
		case 103:
			if (AdBanner.getDisplayMode(banner) == 1) {
				AdBanner.setDisplayMode(banner, 0);
				webView.clearAnimation();
				webView.setVisibility(View.INVISIBLE);
				if (listener != null) {
					listener.onAdHidden();
				}
			}
			break;
		}
	}
}
