package com.nd.dianjin.other;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {

	/**
	 * The screen the context's window manager draws on.
	 */
	public static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
}
