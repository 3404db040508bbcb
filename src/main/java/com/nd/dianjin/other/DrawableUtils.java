package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets读取图片。名字以 .9.png 结尾的按点九图读取
 */
public class DrawableUtils {

	public static Drawable getDrawable(Context context, String imageName) throws IOException {
		if (imageName.endsWith(".9.png")) {
			return loadNinePatch(context, imageName);
		}
		return new BitmapDrawable(context.getResources(), decode(context, imageName));
	}

	/**
	 * 图片带有编译过的点九信息时按点九拉伸，否则整张图拉伸
	 */
	public static Drawable loadNinePatch(Context context, String imageName) throws IOException {
		Bitmap bitmap = decode(context, imageName);
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	private static Bitmap decode(Context context, String imageName) throws IOException {
		InputStream in = context.getAssets().open(imageName);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("cannot decode " + imageName);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
