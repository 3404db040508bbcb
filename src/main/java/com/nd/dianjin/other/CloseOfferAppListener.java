/*
 * Click handler that closes the offer app screen by finishing the activity it was given.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

public class CloseOfferAppListener implements View.OnClickListener {
	final OfferAppActivity activity;
	
	public CloseOfferAppListener(OfferAppActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
