/*
 * Group click handler that returns true, marking each group click as handled, so the expandable
 * list never expands or collapses a group on tap.
 */
package com.nd.dianjin.other;

import android.view.View;
import android.widget.ExpandableListView;

import com.nd.dianjin.activity.DownloadManagerActivity;

public class GroupClickBlocker implements ExpandableListView.OnGroupClickListener {
	final DownloadManagerActivity activity;
	
	public GroupClickBlocker(DownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return true;
	}
}
