/*
 * Builds one screen with an ad banner, an offer banner and a text log. The platform is initialized
 * before the ad banner is created. One app-list request fills the offer banner with the first app
 * returned. The banner and its download bar are then registered with DownloadReceiver for that
 * app's url, and onDestroy unregisters both. Each listener callback appends a line to the log.
 */
package com.nd.dianjin.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.OfferBanner.OfferBannerStyle;
import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.activity.BannerView.BannerListener;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListLoader;
import com.nd.dianjin.other.AppListResponse;
import com.nd.dianjin.other.ButtonDrawableFactory;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.resource.BannerConfig;
import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 示例：一个界面上放广告条（AdBanner）和推广条（BannerView）。
 * The ad banner asks for its ad once attached, so the platform (and its app secret) is set up
 * first. The offer banner shows the first offer of the list; the line below lists what both
 * listeners hear.
 */
public class BannerExampleActivity extends Activity {
	private TextView events;
	private BannerView bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before new AdBanner, because the banner asks for its ad with these
		// credentials once it is attached.
		DianJinPlatform.initialize(this, 10086, "a3f9c2e7d41b8056");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		AdBanner adBanner = new AdBanner(this);
		adBanner.setAdListener(new AdBannerListener() {
			public void onAdShown() {
				log("广告已显示");
			}

			public void onAdHidden() {
				log("广告已隐藏");
			}
		});
		layout.addView(adBanner);

		bannerView = new BannerView(this, OfferBannerStyle.BLUE, new BannerListener() {
			public void onDownloading() {
				log("下载中");
			}

			public void onDownloadPaused() {
				log("已暂停");
			}

			public void onBannerClicked() {
				log("点击了推广条");
			}
		});
		bannerView.setBackgroundDrawable(ButtonDrawableFactory.loadDrawable(this,
				"dianjin_backnavigationbg.png"));
		// A fixed height of 60dp with full width, so the banner does not resize with its content.
		layout.addView(bannerView, LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dipToPx(this, 60));
		// Created before setContentView attaches the banners, so it exists before any listener can
		// call log.
		events = new TextView(this);
		layout.addView(events);
		setContentView(layout);

		// The banner stays empty until this answer arrives. The callback fills it only on success
		// with at least one app.
		AppListLoader.refreshAppList(1, DianJinPlatform.REQUEST_ALLAPP,
				new WebServiceListener<AppListResponse>() {
					@Override
					public void onResponse(int responseCode, AppListResponse response) {
						// A failure code and an empty list are handled the same way: a line is
						// logged and the banner is left empty.
						if (responseCode != DianJinPlatform.DIANJIN_SUCCESS
								|| response.getAppList().isEmpty()) {
							log("没有推广应用");
							return;
						}
						AppInfo app = response.getAppList().get(0);
						bannerView.setBannerInfo(app, new BannerConfig(null, Color.WHITE, Color.YELLOW));
						// Download broadcasts update the banner's button and bar for this url.
						DownloadReceiver.getInstance().registerView(bannerView,
								app.getDownloadUrl(), app.getPackageName());
						// The download bar is a separate view, so it needs its own registration to
						// follow the same url. Both use the package name as owner.
						DownloadReceiver.getInstance().registerView(bannerView.mDownloadBar,
								app.getDownloadUrl(), app.getPackageName());
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Both views are unregistered even if the list answer never arrived.
		DownloadReceiver.getInstance().unregisterView(bannerView);
		DownloadReceiver.getInstance().unregisterView(bannerView.mDownloadBar);
		super.onDestroy();
	}

	private void log(String event) {
		// Each event goes on its own line at the end of the text view.
		events.append(event + "\n");
	}
}
