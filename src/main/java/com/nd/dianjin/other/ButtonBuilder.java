/*
 * Wraps a single Button created in the constructor; each setter changes that button at once and
 * returns the builder for chaining. build returns the same instance on every call, so setters used
 * after build still change a button already in use.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 链式设置一个按钮的布局、文字和背景图，build返回该按钮
 */
public class ButtonBuilder {
	private Context context;
	private Button button;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(context);
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	/**
	 * assets中的普通图片：正常、按下两种状态
	 */
	public ButtonBuilder setBackgroundImages(String normalImage, String pressedImage) {
		// Passes the pressed image before the normal one, the reverse of this method's parameter
		// order.
		ButtonDrawableFactory.setButtonBackground(context, button, pressedImage, normalImage);
		return this;
	}

	/**
	 * assets中的点九图：按下、正常两种状态
	 */
	public ButtonBuilder setNinePatchImages(String pressedImage, String normalImage) {
		ButtonDrawableFactory.setButtonResourceBackground(context, button, pressedImage, normalImage);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder setTextBold(boolean bold) {
		// Passing false resets the typeface to the default one rather than keeping any earlier
		// typeface.
		button.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	public Button build() {
		return button;
	}
}
