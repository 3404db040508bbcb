package com.nd.dianjin.other;

import android.content.Intent;
import android.view.View;

import com.nd.dianjin.activity.DownloadManagerActivity;
import com.nd.dianjin.activity.OfferAppActivity;

public class OpenDownloadManagerListener implements View.OnClickListener {
	final OfferAppActivity activity;

	public OpenDownloadManagerListener(OfferAppActivity actionBar) {
		this.activity = actionBar;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, DownloadManagerActivity.class);
		// Style travels as its ordinal; the keys "style" and "oriention" must match those read by
		// DownloadManagerActivity.
		intent.putExtra("style", OfferAppActivity.getStyle(activity).ordinal());
		intent.putExtra("oriention", OfferAppActivity.getOrientation(activity));
		activity.startActivity(intent);
	}
}
