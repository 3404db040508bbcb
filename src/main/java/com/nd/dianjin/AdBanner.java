/*
 * Sizes itself as a banner strip along the screen's shorter side and, once attached to a window,
 * asks AdManager for an ad if an app secret is configured. Loading creates an AdBannerHandler and
 * registers an AdLoadCallback on this banner. Static accessors that take a banner read and write
 * its private state (ad code, handler, web view, animation set, display mode, pending flag) from
 * outside the class. Window focus decides whether message 101 is sent to the handler, and
 * detaching drops the references and sets the shared AdManager.stopped flag.
 */
package com.nd.dianjin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.nd.dianjin.widget.ad.AdWebView;
import com.nd.dianjin.other.AdBannerHandler;
import com.nd.dianjin.other.AdLoadCallback;
import com.nd.dianjin.other.AdManager;
import com.nd.dianjin.other.BannerWebViewCallback;
import com.nd.dianjin.other.BannerWebViewListener;
import com.nd.dianjin.other.DisplayUtil;
import com.nd.dianjin.other.SdkConfig;
import com.nd.dianjin.other.WebViewCallback;
import com.nd.dianjin.other.WebViewListener;

public class AdBanner extends RelativeLayout {

	private String adCode;
	private Handler handler;
	private AdWebView webView;

	private AnimationSet animationSet;
	/**
	 * Starts at 0 and changes only through the static setter; nothing in this class reads it.
	 */
	private int displayMode = 0;
	/**
	 * Starts true so a banner that never gets a focus callback counts as focused; updated on every
	 * focus change.
	 */
	private boolean windowFocused = true;
	/**
	 * Set from outside through setPendingLoad, cleared whenever focus is lost, and checked when
	 * focus returns.
	 */
	private boolean pendingLoad = false;
	private AdBannerListener listener;

	public static void setAdCode(AdBanner banner, String adCode) {
		banner.adCode = adCode;
	}

	public static String getAdCode(AdBanner banner) {
		return banner.adCode;
	}

	public static Handler getAdHandler(AdBanner banner) {
		return banner.handler;
	}

	public static AdWebView getWebView(AdBanner banner) {
		return banner.webView;
	}

	public static AnimationSet getAnimationSet(AdBanner banner) {
		return banner.animationSet;
	}

	public AdBanner(Context context) {
		super(context);
		initLayout();
	}

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public static void setDisplayMode(AdBanner banner, int displayMode) {
		banner.displayMode = displayMode;
	}

	public static int getDisplayMode(AdBanner banner) {
		return banner.displayMode;
	}

	public static boolean isWindowFocused(AdBanner banner) {
		return banner.windowFocused;
	}

	public static void setPendingLoad(AdBanner banner, boolean pendingLoad) {
		banner.pendingLoad = pendingLoad;
	}

	public static AdBannerListener getListener(AdBanner banner) {
		return banner.listener;
	}

	public void setAdListener(AdBannerListener adListener) {
		this.listener = adListener;
	}

	private void initLayout() {
		setLayoutParams(getParams());
	}

	/**
	 * TextUtils.isEmpty is true for null as well as "", so without an app secret no handler is
	 * created and no request is made. The handler is created before the request so that later show
	 * and hide messages have a target.
	 */
	private void loadAd() {
		if (!TextUtils.isEmpty(SdkConfig.appSecret)) {
			createHandler();
			AdManager.getInstance().requestAd(getContext(), SdkConfig.appSecret);
			AdManager.getInstance().setCallback(new AdLoadCallback(this));
		}
	}

	public static void attachWebView(AdBanner banner) {
		banner.addWebView();
	}

	/**
	 * The web view gets the same banner-sized params as the layout, so it fills the strip exactly;
	 * createWebView leaves it INVISIBLE.
	 */
	private void addWebView() {
		setBackgroundColor(Color.TRANSPARENT);
		webView = createWebView();
		addView(webView, getParams());
	}

	public static void prepareAnimations(AdBanner banner) {
		banner.initAnimations();
	}

	/**
	 * Builds the set but does not start it; getAnimationSet hands it out. Both parts run 1000 ms,
	 * scaling from half size to 1.1 about the centre while fading from 0.5 to full opacity.
	 */
	private void initAnimations() {
		animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				getContext(), android.R.anim.accelerate_interpolator));

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
	}

	private AdWebView createWebView() {
		AdWebView adWebView = new AdWebView(this.getContext(),
				createCallback(), createWebListener());
		adWebView.setVisibility(View.INVISIBLE);
		return adWebView;
	}

	private void createHandler() {
		handler = new AdBannerHandler(this);
	}

	/**
	 * Does nothing before loadAd has run or after release, because the handler is null then.
	 */
	private void sendShowMessage() {
		if (handler != null) {
			handler.sendEmptyMessage(101);
		}
	}

	public static void hideAd(AdBanner banner) {
		banner.sendHideMessage();
	}

	private void sendHideMessage() {
		if (handler != null) {
			handler.sendEmptyMessage(103);
		}
	}

	private WebViewCallback createCallback() {
		return new BannerWebViewCallback(this);
	}

	private WebViewListener createWebListener() {
		return new BannerWebViewListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so re-attaching a banner makes a new handler and a new request.
		loadAd();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Release runs before the superclass detaches.
		release();
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean isWindowFocused) {
		super.onWindowFocusChanged(isWindowFocused);
		windowFocused = isWindowFocused;
		// Focus gained sends the show message only if an ad code is set and a load is pending;
		// focus lost cancels the pending flag, so a later refocus sends nothing until the flag is
		// set again.
		if (windowFocused) {
			if (adCode != null && pendingLoad) {
				sendShowMessage();
			}
		} else {
			pendingLoad = false;
		}
	}

	/**
	 * Only drops field references; views already added stay children of this layout.
	 * AdManager.stopped is a static flag, so it is set no matter which banner is detached.
	 */
	private void release() {
		if (adCode != null) {
			adCode = null;
		}
		if (handler != null) {
			handler = null;
		}
		if (webView != null) {
			webView = null;
		}
		if (animationSet != null) {
			animationSet = null;
		}
		AdManager.stopped = true;
	}

	/**
	 * The width is the shorter screen side and the height keeps a 320:50 ratio with integer
	 * division. For 720x1280, width is 720 and height is 720*50/320 = 112. Used for the banner
	 * itself and for its web view.
	 */
	protected ViewGroup.LayoutParams getParams() {
		Display defaultDisplay = DisplayUtil.getDisplay(getContext());
		int width = defaultDisplay.getWidth();
		int height = defaultDisplay.getHeight();
		int bannerWidth = width < height ? width : height;
		int bannerHeight = bannerWidth * 50 / 320;
		return new ViewGroup.LayoutParams(bannerWidth, bannerHeight);
	}

}
