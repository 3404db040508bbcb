/*
 * Fluent builder around one TextView made in the constructor. Each setter changes that view and
 * returns the builder. build returns the same instance, so calling it twice gives the same view.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 链式设置一个带左侧图标的文字，build返回该TextView
 */
public class ViewBuilder {
	private Context context;
	private TextView textView;

	public ViewBuilder(Context context) {
		this.context = context;
		textView = new TextView(context);
	}

	public ViewBuilder setGravity(int gravity) {
		textView.setGravity(gravity);
		return this;
	}

	public ViewBuilder setText(String text) {
		textView.setText(text);
		return this;
	}

	public ViewBuilder setColor(int color) {
		textView.setTextColor(color);
		return this;
	}

	/**
	 * 图标在文字左边，相隔6dip；图片读不到（null）时只显示文字
	 */
	public ViewBuilder setIcon(Drawable icon) {
		// Intrinsic bounds keep the drawable at its own size; a null icon removes any left
		// drawable.
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		// The 6dip gap is set even when icon is null and then has no visible effect.
		textView.setCompoundDrawablePadding(DensityUtil.dipToPx(context, 6));
		return this;
	}

	public ViewBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		textView.setLayoutParams(params);
		return this;
	}

	public TextView build() {
		return textView;
	}
}
