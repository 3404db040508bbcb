package com.adcocoa.sdk;

/**
 * Stand-in for the popup-ad SDK's listener, with the two answers ChaActivity handles.
 */
public interface AdcocoaPopupAdListener {

	void onSucceed();

	void onError(int code, String message);
}
