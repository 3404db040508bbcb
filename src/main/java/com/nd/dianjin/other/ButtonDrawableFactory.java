/*
 * Builds button backgrounds as StateListDrawables that switch between pressed, disabled and normal
 * images. The plain variants decode PNG files from the app's assets through loadDrawable, and the
 * Resource variants get each image from DrawableUtils.getDrawable instead. setButtonState picks an
 * offer-wall style's images through getButtonStyle and applies them by the Resource path.
 * bannerImageNames is filled when the class loads.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.Button;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.OfferBanner.OfferBannerStyle;
import com.nd.dianjin.other.AppConfig.AppStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ButtonDrawableFactory {
	/**
	 * Public and mutable. The static block fills it through initBannerImages with one file name
	 * per banner colour.
	 */
	public static HashMap<OfferBannerStyle, String> bannerImageNames;
	private static HashMap<AppStatus, String> statusImageNames = new HashMap<AppStatus, String>();
	private static HashMap<OfferWallStyle, ButtonStateSpec> styleButtons = new HashMap<OfferWallStyle, ButtonStateSpec>();

	static {
		initBannerImages();
	}

	/**
	 * Taken from the first Context passed to loadDrawable and reused for every later call.
	 */
	private static AssetManager assets;

	public static Drawable loadDrawable(Context context, String imageName) {
		if (assets == null) {
			assets = context.getResources().getAssets();
		}

		Drawable drawable = null;
		// On IOException the stack trace is printed and null is returned, so no exception reaches
		// the caller.
		try {
			InputStream in = assets.open(imageName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			drawable = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public static void setButtonState(Context context, Button button, OfferWallStyle style, boolean activated) {
		// An active button gets a pressed/normal state list. An inactive one gets only the style's
		// disabled image as a plain background.
		button.setEnabled(activated);
		if (activated) {
			setButtonResourceBackground(context, button, getButtonStyle(style).getPressedImage(), getButtonStyle(style).getNormalImage());
		} else {
			try {
				button.setBackgroundDrawable(DrawableUtils.getDrawable(context, getButtonStyle(style).getDisabledImage()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setButtonBackground(Context context, Button button, String pressedImage, String normalImage) {
		setButtonBackgroundStates(context, button, pressedImage, normalImage, null);
	}

	/**
	 * 用StateListDrawable按按下、正常、禁用三种状态设置按钮背景
	 */
	public static void setButtonBackgroundStates(Context context, Button button, String pressedImage, String normalImage, String disabledImage) {
		// Each image is added only when its name is non-empty, so a null name leaves that state
		// out. Without a normal image, a state that matches no other entry shows no image.
		StateListDrawable drawable = new StateListDrawable();

		if (!TextUtils.isEmpty(pressedImage)) {

			Drawable pressedDrawable = loadDrawable(context, pressedImage);

			// StateListDrawable uses the first entry that matches. The empty state set matches
			// every state, so the pressed and disabled entries must be added before it.
			drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		}

		if (!TextUtils.isEmpty(disabledImage)) {
			Drawable disDrawable = loadDrawable(context, disabledImage);
			// A pressed but disabled button skips the pressed entry, which also requires
			// state_enabled, and lands here.
			drawable.addState(new int[] { -android.R.attr.state_enabled }, disDrawable);
		}

		if (!TextUtils.isEmpty(normalImage)) {
			Drawable normalDrawable = loadDrawable(context, normalImage);
			drawable.addState(new int[] {}, normalDrawable);
		}

		button.setBackgroundDrawable(drawable);
	}

	/**
	 * Uses the same state order as setButtonBackgroundStates but returns the drawable, so it can
	 * serve any view rather than only a Button.
	 */
	public static StateListDrawable createStateDrawable(Context context, String pressedImage, String normalImage, String disabledImage) {
		StateListDrawable drawable = new StateListDrawable();

		if (!TextUtils.isEmpty(pressedImage)) {

			Drawable pressedDrawable = loadDrawable(context, pressedImage);

			drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		}

		if (!TextUtils.isEmpty(disabledImage)) {
			Drawable disDrawable = loadDrawable(context, disabledImage);
			drawable.addState(new int[] { -android.R.attr.state_enabled }, disDrawable);
		}

		if (!TextUtils.isEmpty(normalImage)) {
			Drawable normalDrawable = loadDrawable(context, normalImage);
			drawable.addState(new int[] {}, normalDrawable);
		}

		return drawable;
	}

	/**
	 * Two-image form with no disabled entry, so a disabled view falls through to the normal image.
	 */
	public static StateListDrawable createStateDrawable(Context context, String pressedImage, String normalImage) {
		return createStateDrawable(context, pressedImage, normalImage, null);
	}

	public static void setButtonResourceBackground(Context context, Button button, String pressedImage, String normalImage) {
		setButtonResourceBackgroundStates(context, button, pressedImage, normalImage, null);
	}

	/**
	 * 用StateListDrawable按按下、正常、禁用三种状态设置按钮背景
	 */
	public static void setButtonResourceBackgroundStates(Context context, Button button, String pressedImage, String normalImage, String disabledImage) {
		StateListDrawable drawable = new StateListDrawable();

		// One try covers all three lookups. If DrawableUtils.getDrawable throws, the remaining
		// states are skipped, but the button still gets the partly filled drawable.
		try {
			if (!TextUtils.isEmpty(pressedImage)) {
				Drawable pressedDrawable = DrawableUtils.getDrawable(context, pressedImage);
				drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
			}

			if (!TextUtils.isEmpty(disabledImage)) {
				Drawable disDrawable = DrawableUtils.getDrawable(context, disabledImage);
				drawable.addState(new int[] { -android.R.attr.state_enabled }, disDrawable);
			}

			if (!TextUtils.isEmpty(normalImage)) {
				Drawable normalDrawable = DrawableUtils.getDrawable(context, normalImage);
				drawable.addState(new int[] {}, normalDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		button.setBackgroundDrawable(drawable);
	}

	/**
	 * Both banner image getters ignore the style and always return the same file name.
	 */
	public static String getBannerPressedImage(OfferBannerStyle style) {
		return "dianjin_uninstalled_press.png";
	}

	public static String getBannerNormalImage(OfferBannerStyle style) {
		return "dianjin_uninstalled_normal.png";
	}

	/**
	 * A style with no stored spec gets a fresh ButtonStateSpec set up by applyStyle. It is not put
	 * into styleButtons, so each such call builds a new one.
	 */
	public static ButtonStateSpec getButtonStyle(OfferWallStyle style) {
		ButtonStateSpec spec = styleButtons.get(style);
		if (spec == null) {
			spec = new ButtonStateSpec();
			spec.applyStyle(style);
		}
		return spec;
	}

	private static void initBannerImages() {
		// The null check keeps an existing map, so a second call only overwrites the four entries.
		if (bannerImageNames == null) {
			bannerImageNames = new HashMap<OfferBanner.OfferBannerStyle, String>();
		}

		bannerImageNames.put(OfferBannerStyle.BLUE, "dianjin_navbar_blue.png");
		bannerImageNames.put(OfferBannerStyle.BROWN, "dianjin_navbar_brown.png");
		bannerImageNames.put(OfferBannerStyle.PINK, "dianjin_navbar_pink.png");
		bannerImageNames.put(OfferBannerStyle.ORANGE, "dianjin_navbar_orange.png");
	}
}
