/*
 * Shows download progress as a line of text over a thin bar in the theme color. The bar is visible
 * only while downloading, paused, or downloaded but not installed. setDownloadStatus takes the
 * size, state and progress from an AppInfo. setProgress and setTotalFileSize store both values, so
 * either call alone redraws the text consistently.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.ui.widget.CustomProgressBar;

/**
 * 下载条：上面一行是进度（百分比和已下载/总大小），下面是进度条。只在下载中、暂停、
 * 下载完成三种状态下显示
 */
public class DownloadBar extends LinearLayout {

	/**
	 * 与 DianJinPlatform.OfferWallStyle 顺序相同，按序号对应
	 */
	public enum BarStyle {
		/**
		 * The same colors also fill the title bars and selected tabs of the other screens, which
		 * look them up by the wall style's ordinal.
		 */
		BLUE(Color.rgb(0, 118, 214)), BROWN(Color.rgb(134, 72, 40)), PINK(Color.rgb(206, 73, 119)), ORANGE(
				Color.rgb(245, 130, 32));

		final int color;

		BarStyle(int color) {
			this.color = color;
		}
	}

	private final TextView progressText;
	private final CustomProgressBar progressBar;
	private long totalFileSize;
	/**
	 * A percentage from 0 to 100, kept so that setTotalFileSize can redraw the text.
	 */
	private float progress;

	public DownloadBar(Context context, BarStyle style) {
		super(context);
		setOrientation(VERTICAL);
		progressText = new TextView(context);
		progressText.setTextSize(10);
		progressText.setTextColor(Color.DKGRAY);
		progressText.setGravity(Gravity.RIGHT);
		addView(progressText, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		progressBar = new CustomProgressBar(context, style.color);
		int height = DensityUtil.dipToPx(context, 6);
		addView(progressBar, new LayoutParams(LayoutParams.FILL_PARENT, height));
	}

	public void setProgress(float progress) {
		this.progress = progress;
		progressBar.setProgress(progress);
		// The cast truncates: 42.7 shows as "42%". With a size of 2,000,000 bytes the downloaded
		// part is computed from 2,000,000 × 42.7 / 100 = 854,000 bytes.
		String text = String.format("%d%%", (int) progress);
		// A size of 0 or less shows the percentage only.
		if (totalFileSize > 0) {
			text += "  " + DensityUtil.formatSize(getContext(), (long) (totalFileSize * progress / 100))
					+ "/" + DensityUtil.formatSize(getContext(), totalFileSize);
		}
		progressText.setText(text);
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
		setProgress(progress);
	}

	public void setTextColor(int color) {
		progressText.setTextColor(color);
	}

	/**
	 * 按应用的状态显示或隐藏，并显示它的进度
	 */
	public void setDownloadStatus(AppInfo appInfo) {
		AppConfig.AppStatus state = appInfo.getAppInstallState();
		if (state == AppConfig.AppStatus.APP_DOWNLOADING || state == AppConfig.AppStatus.APP_DOWNLOAD_PAUSE
				|| state == AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		// The size is stored before setProgress so that the text includes it. A
		// downloaded-but-not-installed app always shows 100 whatever progress it has stored.
		totalFileSize = appInfo.getSize();
		setProgress(state == AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL ? 100f : appInfo.getProgress());
	}
}
