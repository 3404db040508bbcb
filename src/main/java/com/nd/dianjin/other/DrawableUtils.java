/*
 * Reads images from assets as BitmapDrawables; nine-patch names go through the same path.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets读取图片。assets中的 .9.png 不经编译、没有点九信息，与普通图片一样整张拉伸
 */
public class DrawableUtils {

	public static Drawable getDrawable(Context context, String imageName) throws IOException {
		InputStream in = context.getAssets().open(imageName);
		try {
			// decodeStream returns null for data that isn't an image, which gives a drawable with
			// no bitmap instead of an exception.
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} finally {
			// The stream is closed even if decoding throws.
			in.close();
		}
	}

	public static Drawable loadNinePatch(Context context, String imageName) throws IOException {
		return getDrawable(context, imageName);
	}
}
