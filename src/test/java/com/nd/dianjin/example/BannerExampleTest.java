/*
 * Drives the example activity's two banners end to end against the local servers that Stubs.start
 * launches. The layout root holds an AdBanner, a BannerView and a TextView that logs events, in
 * that order, and each test finds them by child index. The ad test waits for the web view to load
 * the ad page, then hides it with handler message 103. The offer test waits for the offer to fill
 * the BannerView and clicks download. It then runs DownloadService by hand with the two intents
 * the click recorded, and follows the progress bar to the end. The shared download list is emptied
 * before and after every test.
 */
package com.nd.dianjin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.appdownload.DownloadService;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.SdkConfig;
import com.nd.dianjin.widget.ad.AdWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import stub.AdService;
import testing.Await;
import testing.Stubs;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the logo comparison with sameAs
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerExampleTest {
	private ActivityController<BannerExampleActivity> controller;
	private Activity activity;
	private ViewGroup screen;
	private TextView events;

	@Before
	public void setUp() {
		// This must run before the activity is built, because it points Constant.HOST and
		// SdkConfig.serverUrl at the local servers that the activity's requests go to.
		Stubs.start();
		// Without this, an offer left downloaded by an earlier test would open with its button in
		// a state other than "下载".
		clearDownloads();
		controller = Robolectric.buildActivity(BannerExampleActivity.class).setup();
		activity = controller.get();
		// The first child of the content frame is the activity's own layout root. Its children 0,
		// 1 and 2 are cast below to AdBanner, BannerView and the event log.
		screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		events = (TextView) screen.getChildAt(2);
	}

	@After
	public void tearDown() {
		// The activity is destroyed before the list is cleared, so no download it started adds an
		// entry after the clearing.
		controller.destroy();
		clearDownloads();
	}

	/** The download list lives for the whole run: each test starts, and leaves, the offer not downloaded. */
	private static void clearDownloads() {
		DownloadListManager downloads = DownloadListManager.getInstance();
		for (AppInfo app : downloads.getApplicationList()) {
			downloads.removeDownloadBean(app);
		}
	}

	@Test
	public void adBannerShowsTheAdForTheSecretAndHidesOnMessage103() {
		AdBanner banner = (AdBanner) screen.getChildAt(0);
		// The web view is created and shown asynchronously after the ad request. Await idles the
		// main looper in 50 ms steps for up to 10 s until both conditions hold.
		Await.until(() -> AdBanner.getWebView(banner) != null
				&& AdBanner.getWebView(banner).getVisibility() == View.VISIBLE);
		AdWebView webView = AdBanner.getWebView(banner);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		// The page is loaded as data rather than by URL, and its base URL is the points service
		// URL that Stubs.start stored in SdkConfig.serverUrl.
		assertEquals(SdkConfig.serverUrl, page.baseUrl);
		assertTrue(page.data.contains(AdService.TEXT));
		assertTrue(AdBanner.getAnimationSet(banner).hasStarted());
		assertTrue(events.getText().toString().contains("广告已显示"));

		// The handler needs the looper to be idled before the message takes effect, which is why
		// the next line runs it.
		AdBanner.getAdHandler(banner).sendEmptyMessage(103);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, webView.getVisibility());
		// Each event is appended as a line ending in a newline, so the hide shows up directly
		// after the show.
		assertTrue(events.getText().toString().contains("广告已显示\n广告已隐藏\n"));
	}

	@Test
	public void bannerViewShowsTheOfferAndItsButtonStartsTheDownload() throws Exception {
		BannerView banner = (BannerView) screen.getChildAt(1);
		Await.until(() -> banner.getAppInfo() != null);
		AppInfo app = banner.getAppInfo();
		String icon = app.getIconUrl();
		// The icon is read from disk by the last segment of its URL. For example, ".../shot/a.png"
		// gives "a.png" under stubs/offers/files, which is the file the OfferService file server
		// sends for that URL.
		byte[] bytes = Files.readAllBytes(Paths.get("stubs/offers/files", icon.substring(icon.lastIndexOf('/') + 1)));
		Bitmap logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		Await.until(() -> ((BitmapDrawable) banner.mLogo.getDrawable()).getBitmap().sameAs(logo));
		assertEquals("随手记事本：轻松记下", banner.mName.getText().toString());
		assertEquals("激活获得5颗爱心", banner.mReward.getText().toString());
		// The size passed to Formatter is the package file's length, which OfferService reports as
		// "size".
		assertEquals("版本:2.1 | " + Formatter.formatFileSize(activity, app.getSize()), banner.mVersion.getText().toString());
		assertEquals("下载", banner.mDownloadButton.getText().toString());

		// Earlier service starts are dropped, so the next two taken are the ones this click makes,
		// in order.
		shadowOf(activity.getApplication()).clearStartedServices();
		banner.mDownloadButton.performClick();
		Intent add = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(app.getDownloadUrl(), add.getStringExtra("file_url"));
		Intent start = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(2, start.getIntExtra("type", -1));
		// Robolectric only records started services, so the test runs DownloadService itself:
		// first the add intent with startId 1, then the start intent with startId 2, in the same
		// order the click sent them.
		Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1)
				.withIntent(start).startCommand(0, 2);
		Await.until(() -> "暂停".equals(banner.mDownloadButton.getText().toString()));
		assertEquals(View.VISIBLE, banner.mDownloadBar.getVisibility());
		// the bar's figures while it runs, then the end
		TextView figure = (TextView) banner.mDownloadBar.getChildAt(0);
		// The set keeps each distinct progress text once, in the order it was seen. The package is
		// sent 2 KB every 50 ms, so several polls fall inside the download.
		Set<String> running = new LinkedHashSet<String>();
		Await.until(() -> {
			running.add(figure.getText().toString());
			return "安装".equals(banner.mDownloadButton.getText().toString());
		});
		// Only texts seen before completion count. At least two of them must remain, which proves
		// the bar moved through intermediate values.
		running.removeIf(f -> f.startsWith("100%"));
		assertTrue(running.toString(), running.size() >= 2);
		assertTrue(figure.getText().toString().startsWith("100%"));
		// the ad banner beside it may report in between
		assertTrue(events.getText().toString().matches("(?s).*点击了推广条\n(广告已显示\n)?下载中\n.*"));
	}
}
