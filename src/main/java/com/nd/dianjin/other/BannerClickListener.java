/*
 * On a click, first tells the banner's listener it was clicked, then asks the same banner to
 * download the app it holds.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.BannerView;

public class BannerClickListener implements View.OnClickListener {
final BannerView bannerView;
	
	public BannerClickListener(BannerView bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public void onClick(View v) {
		
		bannerView.mBannerViewListener.onBannerClicked();
		bannerView.downloadApp(bannerView.mAppInfo);
	}

}
