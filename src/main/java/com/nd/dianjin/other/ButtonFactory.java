/*
 * Creates the buttons for the offer-wall screens, with one builder method per ButtonAction, each
 * sizing the button in dp and handing layout and styling to ButtonBuilder. createButton is the
 * public entry that dispatches on the action, and the style selects image names from four static
 * maps filled when the class loads. Every size goes through DensityUtil.dipToPx and every builder
 * is made with DianJinPlatform.sContext, so that static context must be set before any button is
 * created. All layout params are for RelativeLayout except APP_DETAIL's, which are LinearLayout
 * params.
 */
package com.nd.dianjin.other;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

public class ButtonFactory {
	/**
	 * Image file names keyed by style: a normal and pressed pair for the back button and another
	 * pair for the download-manager button. All four styles have an entry in each map.
	 */
	private static HashMap<OfferWallStyle, String> pressedImages = new HashMap<OfferWallStyle, String>();
	private static HashMap<OfferWallStyle, String> normalImages = new HashMap<OfferWallStyle, String>();
	private static HashMap<OfferWallStyle, String> downloadManagerImages = new HashMap<OfferWallStyle, String>();
	private static HashMap<OfferWallStyle, String> downloadManagerPressedImages = new HashMap<OfferWallStyle, String>();

	static {
		initButtonImages();
		initDownloadManagerImages();
	}

	private static void initButtonImages() {
		pressedImages.put(OfferWallStyle.ORANGE, "dianjin_bt_orange_click.png");
		normalImages.put(OfferWallStyle.ORANGE, "dianjin_bt_orange.png");

		pressedImages.put(OfferWallStyle.BROWN, "dianjin_bt_brown_click.png");
		normalImages.put(OfferWallStyle.BROWN, "dianjin_bt_brown.png");

		pressedImages.put(OfferWallStyle.BLUE, "dianjin_bt_blue_click.png");
		normalImages.put(OfferWallStyle.BLUE, "dianjin_bt_blue.png");

		pressedImages.put(OfferWallStyle.PINK, "dianjin_bt_pink_click.png");
		normalImages.put(OfferWallStyle.PINK, "dianjin_bt_pink.png");

	}

	private static void initDownloadManagerImages() {
		downloadManagerImages.put(OfferWallStyle.BLUE, "dianjin_bt_download_manager_blue.png");
		downloadManagerPressedImages.put(OfferWallStyle.BLUE, "dianjin_bt_download_manager_blue_click.png");

		downloadManagerImages.put(OfferWallStyle.BROWN, "dianjin_bt_download_manager_brown.png");
		downloadManagerPressedImages.put(OfferWallStyle.BROWN, "dianjin_bt_download_manager_brown_click.png");

		downloadManagerImages.put(OfferWallStyle.ORANGE, "dianjin_bt_download_manager_orange.png");
		downloadManagerPressedImages.put(OfferWallStyle.ORANGE, "dianjin_bt_download_manager_orange_click.png");

		// PINK uses the files named rosy for the download-manager button.
		downloadManagerImages.put(OfferWallStyle.PINK, "dianjin_bt_download_manager_rosy.png");
		downloadManagerPressedImages.put(OfferWallStyle.PINK, "dianjin_bt_download_manager_rosy_click.png");
	}

	public enum ButtonAction {
		BACK, ENTER_DOWNLOAD_MANAGER, INSTALL, APP_DETAIL, DOWNLOAD_EDIT
	}

	/**
	 * Each of the five shown actions has its own case, and the default leaves the result null. A
	 * null action throws NullPointerException at the switch.
	 */
	public static Button createButton(ButtonAction action, OfferWallStyle style) {
		Button button = null;
		switch (action) {

		case BACK:
			button = createBackButton(style);
			break;
		case ENTER_DOWNLOAD_MANAGER:
			button = createEnterDownloadManagerButton(style);
			break;
		case INSTALL:
			button = createInstallButton(style);
			break;
		// APP_DETAIL and DOWNLOAD_EDIT ignore the style.
		case APP_DETAIL:
			button = createAppDetailButton();
			break;
		case DOWNLOAD_EDIT:
			button = createDownloadEditButton();
			break;
		default:
			break;
		}

		return button;
	}

	private static Button createDownloadEditButton() {
		// 68x37 dp with a 6 dp right margin, right-aligned and centred vertically. No images or
		// text settings are given to the builder.
		int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 68);
		int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 37);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.rightMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 6);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(layoutParams);
		return builder.build();
	}

	/**
	 * 返回按钮
	 */
	private static Button createBackButton(OfferWallStyle style) {
		Logger.debug("createBackButton", "createBackButton--DianJinPlatform.sContext=" + DianJinPlatform.sContext);
		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		// 68x37 dp with a 6 dp left margin. With no horizontal rule, RelativeLayout places it at
		// the left edge.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(DianJinPlatform.sContext, 68), DensityUtil.dipToPx(DianJinPlatform.sContext, 37));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 6);
		// setBackgroundImages takes the normal image first and the pressed one second, the reverse
		// of the argument order in ButtonDrawableFactory.
		builder.setLayoutParams(layoutParams).setBackgroundImages(normalImages.get(style), pressedImages.get(style)).setGravity(Gravity.CENTER);
		return builder.build();
	}

	/**
	 * 下载管理按钮
	 */
	private static Button createEnterDownloadManagerButton(OfferWallStyle style) {
		// 74x37 dp, slightly wider than the back button. setMargins below sets only a 6 dp right
		// margin.
		int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 74f);
		int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 37);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.setMargins(0, 0, DensityUtil.dipToPx(DianJinPlatform.sContext, 6), 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(layoutParams).setBackgroundImages(downloadManagerImages.get(style), downloadManagerPressedImages.get(style));
		return builder.build();
	}

	/**
	 * 安装按钮
	 */
	private static Button createInstallButton(OfferWallStyle style) {
		int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 66);
		int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 33);
		int rightMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 8);

		// The 66x33 dp size goes into RelativeLayout params. The rules and the 8 dp right
		// margin are then added on top.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(0, 0, rightMargin, 0);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		// Only text settings are given: size 12, not bold, white, centred, and no background
		// images.
		builder.setLayoutParams(layoutParams).setGravity(Gravity.CENTER).setTextSize(12.0F).setTextBold(false)
				.setTextColor(Color.WHITE);
		return builder.build();
	}

	private static Button createAppDetailButton() {
		int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 121);
		int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 38);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		// LinearLayout params mean the button must sit in a LinearLayout. Nine-patch images
		// stretch to the 121x38 dp size, and the press image is passed first.
		builder.setLayoutParams(new LinearLayout.LayoutParams(width, height)).setTextBold(false).setTextColor(Color.BLACK).setGravity(Gravity.CENTER)
				.setNinePatchImages("dianjin_app_detail_press.9.png", "dianjin_app_detail.9.png");
		return builder.build();
	}
}
