package com.teltenor.sichuan.jsp.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStream;

/**
 * 显示页面内容：HTML 中的 <img src="..."> 从 assets 读取。
 */
public class ImageOperation {

	private Context context;

	public ImageOperation(Context context){
		this.context = context;
	}

	/**
	 * An image that cannot be read is left to Html's own placeholder.
	 */
	public Spanned getHtml(String html){
		return Html.fromHtml(html, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				try{
					InputStream is = context.getAssets().open(source);
					Drawable d = Drawable.createFromStream(is, source);
					is.close();
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}catch(Exception e){
					return null;
				}
			}
		}, null);
	}
}
