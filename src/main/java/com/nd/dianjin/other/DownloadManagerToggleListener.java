/*
 * Click handler for the edit toggle on the download manager screen. It flips the adapter's edit
 * mode, then picks the edit or the normal pressed/normal background pair from the spec to match
 * the new mode.
 */
package com.nd.dianjin.other;

import android.view.View;
import android.widget.Button;

import com.nd.dianjin.activity.DownloadManagerActivity;

public class DownloadManagerToggleListener implements View.OnClickListener {
	final DownloadManagerActivity activity;
	private final Button button;
	private final ButtonStateSpec stateSpec;
	
	public DownloadManagerToggleListener(DownloadManagerActivity activity, Button button, ButtonStateSpec stateSpec) {
		this.activity = activity;
		this.button = button;
		this.stateSpec = stateSpec;
	}
	
	@Override
	public void onClick(View v) {
		DownloadManagerActivity.getAdapter(activity).setEditMode(!DownloadManagerActivity.getAdapter(activity).isEditMode());
		if (DownloadManagerActivity.getAdapter(activity).isEditMode()) {
			ButtonDrawableFactory.setButtonBackground(activity, button, stateSpec.getEditPressed(), stateSpec.getEditNormal());
		} else {
			ButtonDrawableFactory.setButtonBackground(activity, button, stateSpec.getPressed(), stateSpec.getNormal());
		}
		// Redrawing lets each row pick up the new mode.
		DownloadManagerActivity.getAdapter(activity).notifyDataSetChanged();
	}
}
