/*
 * Creates styled TextViews for offer-wall list rows, always on DianJinPlatform.sContext rather
 * than a caller's context. The style enum picks text size, colour and line limits. For the
 * app-name style it also picks margins meant for a RelativeLayout parent.
 */
package com.nd.dianjin.other;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;

/**
 * 推广墙列表行中的文字。与ButtonFactory一样用DianJinPlatform.sContext创建
 */
public class TextViewFactory {

	public enum TextStyle {
		OFFERWALL_ITEM_APPNAME, APPSUMMARY
	}

	/**
	 * 应用名为单行黑色粗体，带RelativeLayout的布局参数；简介为两行以内的灰色小字
	 */
	public static TextView createTextView(TextStyle style) {
		TextView textView = new TextView(DianJinPlatform.sContext);
		switch (style) {
		case OFFERWALL_ITEM_APPNAME:
			// setTextSize with no unit uses scaled pixels, so 15 here and 11 below follow the
			// user's font scale.
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			textView.getPaint().setFakeBoldText(true);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			// Only the name style sets layout params; a summary takes whatever params its parent
			// gives when it is added.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Left margin 6.67dip and top margin 8dip, converted to pixels by DensityUtil; right
			// and bottom stay 0.
			params.setMargins(DensityUtil.dipToPx(DianJinPlatform.sContext, 6.67f),
					DensityUtil.dipToPx(DianJinPlatform.sContext, 8), 0, 0);
			textView.setLayoutParams(params);
			break;
		case APPSUMMARY:
			textView.setTextSize(11);
			textView.setTextColor(Color.DKGRAY);
			textView.setMaxLines(2);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			break;
		}
		return textView;
	}
}
