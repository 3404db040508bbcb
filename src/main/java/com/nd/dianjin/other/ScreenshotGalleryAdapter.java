/*
 * Gallery adapter over an array of screenshot URLs, each shown as an image that ImageLoader loads,
 * with dianjin_screen_default.png given as the default image.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ScreenshotGalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] screenshotUrls;

	@Override
	public Object getItem(int position) {
		return getScreenshotUrl(position);
	}

	public ScreenshotGalleryAdapter(Context context, String[] screenshotUrls) {
		this.context = context;
		this.screenshotUrls = screenshotUrls;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the gallery shows nothing.
		return screenshotUrls != null ? screenshotUrls.length : 0;
	}

	public String getScreenshotUrl(int position) {
		String url ="";
		// Positions past the end give an empty URL instead of throwing.
		if (screenshotUrls != null && screenshotUrls.length > position) {
			Logger.debug("DetailScreenshotGalleryAdapter", screenshotUrls[position]);
			url = screenshotUrls[position];
		}
		return url;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new 260 by 320 dp view is made on each call; convertView is not reused.
		ImageView imageView = new ImageView(context);
		int width = DensityUtil.dipToPx(context, 260);
		int height = DensityUtil.dipToPx(context, 320);
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height)); 
		// 输出的这个url为图片在服务器端的url
		ImageLoader.getInstance(context, "dianjin_screen_default.png").displayImage(getScreenshotUrl(position), imageView);
		return imageView;
	}
}
