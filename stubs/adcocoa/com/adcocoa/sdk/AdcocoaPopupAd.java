package com.adcocoa.sdk;

import android.content.Context;

/**
 * Stand-in for the popup-ad SDK that ChaActivity calls. There is no ad network here: every
 * request is counted and answered with an error, so the reader goes on without an ad.
 */
public class AdcocoaPopupAd {

	public static final int ERROR_NO_AD = 1;

	/** Requests made since the last init, for whoever wants to see that an ad was asked for. */
	public static int requests;

	public static void init(Context context) {
		requests = 0;
	}

	/** Popups here never open, so there is nothing to close. */
	public static void setCloseableOnBackPressd(boolean closeable) {
	}

	public static void prepareAndOpen(Context context, AdcocoaPopupAdListener listener) {
		requests++;
		listener.onError(ERROR_NO_AD, "no ad network");
	}

	public static void destroy(Context context) {
	}
}
