/*
 * Shows network images in ImageViews from a two-thread pool, with one loader per default asset
 * image. The shared cache maps URL to bitmap. The requests map remembers each view's latest URL,
 * so a download finishing late can tell whether its view still wants it. displayImage reads and
 * writes that map on the main thread, and finished downloads are posted back to the main thread
 * before they touch the view.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载网络图片并显示到ImageView，下载完成前显示assets中的默认图。
 * 图片在内存中按url缓存；列表中复用的ImageView只显示它最后一次请求的图片
 */
public class ImageLoader {
	/**
	 * Guarded by the synchronized getInstance.
	 */
	private static final Map<String, ImageLoader> loaders = new HashMap<String, ImageLoader>();
	/**
	 * Synchronized because worker threads write to it while the main thread reads it.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are gone be collected; it is used only on the main thread.
	 */
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	/**
	 * At most two downloads run at once; further ones wait.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Context context;
	private String defaultImage;

	private ImageLoader(Context context, String defaultImage) {
		// Holding the application context keeps the shared loader from retaining an activity.
		this.context = context.getApplicationContext();
		this.defaultImage = defaultImage;
	}

	/**
	 * 每个默认图一个实例
	 */
	public static synchronized ImageLoader getInstance(Context context, String defaultImage) {
		ImageLoader loader = loaders.get(defaultImage);
		if (loader == null) {
			loader = new ImageLoader(context, defaultImage);
			loaders.put(defaultImage, loader);
		}
		return loader;
	}

	/**
	 * 只在主线程调用。url为空或下载失败时保留默认图
	 */
	public void displayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so an older download still pending for this view won't
		// overwrite a cached image shown now.
		requests.put(imageView, url);
		Bitmap bitmap = TextUtils.isEmpty(url) ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(ButtonDrawableFactory.loadDrawable(context, defaultImage));
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A URL asked for again before its download finishes is downloaded again.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				if (loaded == null) {
					return;
				}
				// Only successful decodes are cached, so a failed URL is retried the next time it
				// is displayed.
				cache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 期间该ImageView已被复用去显示别的图片时不再设置
						if (url.equals(requests.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] data = FileUtils.readStream(in);
			// decodeByteArray returns null for bytes that aren't an image, and that leaves the
			// default image in place.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.e("ImageLoader", url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
