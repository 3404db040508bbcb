/*
 * Dialog button handler that starts the download of the given app through
 * ActionBar.triggerDownload when pressed, then cancels the dialog.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

import com.nd.dianjin.activity.ActionBar;

public class ActionBarConfirmDownloadListener implements DialogInterface.OnClickListener {
	private final AppInfo appInfo;
	final ActionBar actionBar;
	
	public ActionBarConfirmDownloadListener(ActionBar actionBar, AppInfo appInfo) {
		this.actionBar = actionBar;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActionBar.triggerDownload(actionBar, appInfo);
		dialog.cancel();
	}
}
