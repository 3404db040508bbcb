/*
 * Derives every button image name from the offer-wall style's enum name; all getters return null
 * until applyStyle has run.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

import java.util.Locale;

/**
 * 一种推广墙样式下按钮所用的图片名：安装按钮的正常、按下、禁用图，
 * 以及下载管理中编辑按钮在非编辑和编辑状态下的正常、按下图
 */
public class ButtonStateSpec {
	private String normalImage;
	private String pressedImage;
	private String disabledImage;
	private String normal;
	private String pressed;
	private String editNormal;
	private String editPressed;

	/**
	 * 按样式名取图，例如 BLUE 的安装按钮为 dianjin_bt_install_blue.png 与 dianjin_bt_install_blue_click.png
	 */
	public void applyStyle(OfferWallStyle style) {
		String name = style.name().toLowerCase(Locale.US);
		normalImage = "dianjin_bt_install_" + name + ".png";
		pressedImage = "dianjin_bt_install_" + name + "_click.png";
		// The disabled install image is shared by every style.
		disabledImage = "dianjin_bt_install_disable.png";
		normal = "dianjin_bt_edit_" + name + ".png";
		pressed = "dianjin_bt_edit_" + name + "_click.png";
		// The done images are the edit button's look while editing, for example
		// dianjin_bt_done_blue.png.
		editNormal = "dianjin_bt_done_" + name + ".png";
		editPressed = "dianjin_bt_done_" + name + "_click.png";
	}

	public String getNormalImage() {
		return normalImage;
	}

	public String getPressedImage() {
		return pressedImage;
	}

	public String getDisabledImage() {
		return disabledImage;
	}

	public String getNormal() {
		return normal;
	}

	public String getPressed() {
		return pressed;
	}

	public String getEditNormal() {
		return editNormal;
	}

	public String getEditPressed() {
		return editPressed;
	}
}
