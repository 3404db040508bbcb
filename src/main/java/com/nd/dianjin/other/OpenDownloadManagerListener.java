/*
 * Opens the download manager screen on click. It passes the current style's ordinal under "style"
 * and the activity's orientation under "oriention", so the new screen can match both.
 */
package com.nd.dianjin.other;

import android.content.Intent;
import android.view.View;

import com.nd.dianjin.activity.DownloadManagerActivity;
import com.nd.dianjin.activity.OfferAppActivity;

public class OpenDownloadManagerListener implements View.OnClickListener {
	final OfferAppActivity activity;

	public OpenDownloadManagerListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, DownloadManagerActivity.class);
		intent.putExtra("style", activity.getStyle().ordinal());
		intent.putExtra("oriention", OfferAppActivity.getOrientation(activity));
		activity.startActivity(intent);
	}
}
