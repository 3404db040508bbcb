/*
 * Dialog button handler that just cancels the dialog it belongs to, with no other action.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

import com.nd.dianjin.activity.ActionBar;

public class DialogCancelListener implements DialogInterface.OnClickListener {
	final ActionBar actionBar;
	
	public DialogCancelListener(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
