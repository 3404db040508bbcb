/*
 * A view that draws a progress bar. onDraw fills the whole view light grey, then draws a
 * left-aligned rectangle in the bar colour whose width follows the last value passed to
 * setProgress.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 下载进度条：灰色底，已完成的部分用给定颜色画出
 */
public class CustomProgressBar extends View {

	private final Paint paint = new Paint();
	private final int barColor;
	private float progress;

	public CustomProgressBar(Context context, int barColor) {
		super(context);
		this.barColor = barColor;
	}

	/**
	 * @param progress 0 到 100
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		// Schedules a redraw so the new value appears.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(barColor);
		// Values above 100 are capped at a full bar; e.g. width 300 and progress 40 fill 300 * 40
		// / 100 = 120 pixels.
		canvas.drawRect(0, 0, width * Math.min(progress, 100f) / 100f, height, paint);
	}
}
