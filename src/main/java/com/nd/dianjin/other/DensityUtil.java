/*
 * Small static helpers for sizes on screen and file sizes.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.format.Formatter;

/**
 * 尺寸换算：dip转像素，字节数转成可读的大小
 */
public class DensityUtil {

	/**
	 * dip转为当前屏幕密度下的像素，四舍五入。例如密度1.5时 10dip 为 15px
	 */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds instead of truncating, so 10dip at density 1.33
		// gives 13.8, which becomes 13.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 字节数转成可读的大小（单位随系统语言）
	 */
	public static String formatSize(Context context, long size) {
		// The units and decimal mark follow the context's locale.
		return Formatter.formatFileSize(context, size);
	}
}
