/*
 * Lists the downloads from DownloadListManager in an expandable list with two groups, applications
 * and games, and a title bar whose edit button switches edit mode through
 * DownloadManagerToggleListener. The list view is registered with DownloadReceiver under this
 * class's simple name, and onDestroy removes it by the same name. onResume refreshes the rows so
 * that state changes made elsewhere show up.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.ButtonDrawableFactory;
import com.nd.dianjin.other.ButtonFactory;
import com.nd.dianjin.other.ButtonStateSpec;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.DownloadManagerToggleListener;
import com.nd.dianjin.other.GroupClickBlocker;
import com.nd.dianjin.other.OfferWallAdapter;

/**
 * 下载管理：下载列表分“应用”“游戏”两组，每行一个按状态操作的按钮；
 * 标题栏的编辑按钮切换编辑模式，编辑模式下各行按钮变为删除
 */
public class DownloadManagerActivity extends Activity {
	/**
	 * Set in onCreate. The static getAdapter lets helpers such as the toggle listener reach it.
	 */
	private OfferWallAdapter adapter;

	public static OfferWallAdapter getAdapter(DownloadManagerActivity activity) {
		return activity.adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only fills sContext when the host has not set it, so a host context is never replaced.
		if (DianJinPlatform.sContext == null) {
			DianJinPlatform.sContext = getApplicationContext();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing "style" extra means index 0. The "oriention" extra also defaults to 0, which
		// applyOrientation treats as landscape.
		OfferWallStyle style = OfferWallStyle.values()[getIntent().getIntExtra("style", 0)];
		OfferAppActivity.applyOrientation(this, getIntent().getIntExtra("oriention", 0));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(createTitleBar(style));

		ExpandableListView listView = new ExpandableListView(this);
		// Passing null removes the default expand arrows.
		listView.setGroupIndicator(null);
		adapter = new OfferWallAdapter(this, DownloadListManager.getInstance().getApplicationList(),
				DownloadListManager.getInstance().getGameList(), style);
		listView.setAdapter(adapter);
		// 两组总是展开，点击组标题不收起
		listView.setOnGroupClickListener(new GroupClickBlocker(this));
		// Both groups are expanded here, and GroupClickBlocker keeps them from being collapsed.
		listView.expandGroup(0);
		listView.expandGroup(1);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(root);

		// 下载状态变化时由DownloadReceiver刷新列表
		DownloadReceiver.getInstance().registerView(listView, null, DownloadManagerActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are redrawn on return so that downloads that finished or were deleted while away
		// show their current state.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The owner string must match the one used at registration, or the list view stays
		// registered after the activity is gone.
		DownloadReceiver.getInstance().unregisterViewsByOwner(DownloadManagerActivity.class.getSimpleName());
		super.onDestroy();
	}

	private RelativeLayout createTitleBar(OfferWallStyle style) {
		Button back = ButtonFactory.createButton(ButtonFactory.ButtonAction.BACK, style);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button edit = ButtonFactory.createButton(ButtonFactory.ButtonAction.DOWNLOAD_EDIT, style);
		ButtonStateSpec spec = ButtonDrawableFactory.getButtonStyle(style);
		// 与DownloadManagerToggleListener退出编辑模式时设置的背景相同
		ButtonDrawableFactory.setButtonBackground(this, edit, spec.getPressed(), spec.getNormal());
		edit.setOnClickListener(new DownloadManagerToggleListener(this, edit, spec));
		// The wall style's ordinal picks the theme color, so OfferWallStyle and BarStyle must keep
		// the same order.
		return OfferAppActivity.createTitleBar(this, DownloadBar.BarStyle.values()[style.ordinal()].color, back, "下载管理", edit);
	}
}
