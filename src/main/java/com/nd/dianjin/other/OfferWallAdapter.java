/*
 * Backs a two-group expandable list of offer apps: group 0 shows the app list and group 1 the game
 * list. Each row is built in code and reused through a view holder kept in its tag. Binding a row
 * sets its name, icon, state text and action button from the app's install state, and ties its
 * download bar to DownloadReceiver while the app downloads. The adapter is also the click listener
 * for every action button. In edit mode a click removes the app and deletes or cancels its
 * download; otherwise it starts, resumes, pauses or installs according to the app's state.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.activity.DownloadManagerActivity;
import com.nd.dianjin.appdownload.DownloadReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferWallAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	/**
	 * Holds one row's child views so a recycled row can be rebound without looking them up again;
	 * buildChildView stores it as the row's tag.
	 */
	static class ChildViewHolder {
		TextView nameView;
		TextView summaryView;
		ImageView iconView;
		Button actionButton;
		DownloadBar downloadBar;
	}

	static class GroupViewHolder {
		TextView titleView;
	}

	/**
	 * When true, each row's button shows the delete label and a click removes the app instead of
	 * acting on it.
	 */
	private boolean editMode = false;
	private Context context;
	private DianJinPlatform.OfferWallStyle style;
	/**
	 * Button label for each install state, filled by initButtonTexts; a state missing from the map
	 * gives a null label.
	 */
	private HashMap<AppConfig.AppStatus, String> buttonTexts;
	/**
	 * Both constructors replace these initial lists with the ones passed in, which are kept as
	 * given, not copied; onClick removes items from them in edit mode.
	 */
	private List<AppInfo> gameList = new ArrayList<AppInfo>();
	private List<AppInfo> appList = new ArrayList<AppInfo>();

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getApp(groupPosition, childPosition);
	}

	/**
	 * buttonTexts is filled here, so every instance has its labels before any row is bound.
	 */
	public OfferWallAdapter(Context context,
			List<AppInfo> appList,
			List<AppInfo> gameList) {
		this.context = context;
		this.appList = appList;
		this.gameList = gameList;
		// The wall's own default style, the first one
		this.style = DianJinPlatform.OfferWallStyle.BLUE;
		initButtonTexts();
	}

	public OfferWallAdapter(Context context,
			List<AppInfo> appList,
			List<AppInfo> gameList,
			DianJinPlatform.OfferWallStyle style) {
		// The three-argument constructor gives the first style.
		this(context, appList, gameList);
		// Set after the chained call so the passed style replaces the default one.
		this.style = style;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getGroupCount() {
		// Group 0 is the app list and group 1 the game list; getChildrenCount, getGroup and getApp
		// treat any position other than 0 as the game list.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? appList.size() : gameList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition == 0 ? appList : gameList;
	}

	public AppInfo getApp(int groupPosition, int childPosition) {
		return groupPosition == 0 ? appList.get(childPosition) : gameList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * A new header is built only when no view is recycled, with its title view kept in the holder.
	 * The title is set on every call because a recycled header may have shown the other group.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			holder.titleView = createGroupTitle();
			convertView = createGroupContainer();
			((LinearLayout)convertView).addView(holder.titleView);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}

		if (groupPosition == 0) {
			holder.titleView.setText("应用");
		} else {
			holder.titleView.setText("游戏");
		}

		return convertView;
	}

	/**
	 * Builds a row only when none is recycled, then always rebinds it, since a recycled row still
	 * shows its last app.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = buildChildView(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}

		bindChildView(groupPosition, childPosition, holder);
		return convertView;
	}
	
	/**
	 * Rows are not selectable; actions go through each row's button instead.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Adds the views in the order icon, name, summary, button, bar. The relative layout rules
	 * refer to the ids set in the create methods (10015 icon, 10016 name, 10009 button), so those
	 * ids must stay in step.
	 */
	private View buildChildView(ChildViewHolder holder) {
		RelativeLayout relativeLayout = createChildContainer();
		
		ImageView iconView = createIconView();
		relativeLayout.addView(iconView);
		
		TextView appNameView = createNameView();
		relativeLayout.addView(appNameView);
		
		TextView appSummaryView = createSummaryView();
		relativeLayout.addView(appSummaryView);

		Button actionButton = createActionButton();
		relativeLayout.addView(actionButton);
		// The adapter itself handles every button click and reads the app from the button's tag.
		actionButton.setOnClickListener(this);
		
		DownloadBar downloadBar = createDownloadBar();
		relativeLayout.addView(downloadBar);
		
		holder.nameView = appNameView;
		holder.summaryView = appSummaryView;
		holder.iconView = iconView;
		holder.actionButton = actionButton;
		holder.downloadBar = downloadBar;

		relativeLayout.setTag(holder);

		return relativeLayout;
	}

	private void initButtonTexts() {
		buttonTexts = new HashMap<AppConfig.AppStatus, String>();
		buttonTexts.put(AppConfig.AppStatus.APP_CAN_UPDATE, "升级");
		buttonTexts.put(AppConfig.AppStatus.APP_DOWNLOAD_PAUSE, "继续");
		buttonTexts.put(AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL, "安装");
		buttonTexts.put(AppConfig.AppStatus.APP_DOWNLOADING, "暂停");
		buttonTexts.put(AppConfig.AppStatus.APP_INSTALLED, "已安装");
		buttonTexts.put(AppConfig.AppStatus.APP_NOT_INSTALLED, "下载");
	}

	private RelativeLayout createChildContainer() {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundDrawable(ButtonDrawableFactory.loadDrawable(context, "dianjin_listviewbackground.png"));
		// Rows are 62 dp high with 10 dp left padding, converted to pixels for the screen density.
		int height = DensityUtil.dipToPx(context, 62);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		relativeLayout.setPadding(DensityUtil.dipToPx(context, 10), 0, 0, 0);
		relativeLayout.setLayoutParams(layoutParams);
		return relativeLayout;
	}

	private ImageView createIconView() {
		ImageView iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		int width = DensityUtil.dipToPx(context, 43);
		int height = DensityUtil.dipToPx(context, 48);
		
		// The name, summary and download bar are placed to the right of this id.
		iconView.setId(10015);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(width, height);
		imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView.setLayoutParams(imageViewParams);
		return iconView;
	}

	private LinearLayout createGroupContainer() {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(Color.rgb(198, 198, 198));
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}

	private TextView createGroupTitle() {
		TextView textView = new TextView(context);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = 1;
		layoutParams.bottomMargin = 1;
		layoutParams.leftMargin = 35;
		textView.setLayoutParams(layoutParams);
		return textView;
	}

	private TextView createSummaryView() {
		TextView appSummaryView = TextViewFactory.createTextView(TextViewFactory.TextStyle.APPSUMMARY);
		appSummaryView.setId(10017);
		RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Sits right of the icon, left of the action button and below the name.
		summaryParams.addRule(RelativeLayout.RIGHT_OF, 10015);
		summaryParams.addRule(RelativeLayout.LEFT_OF, 10009);
		summaryParams.addRule(RelativeLayout.BELOW, 10016);
		summaryParams.setMargins(DensityUtil.dipToPx(context, 6.67f), DensityUtil.dipToPx(context,
				1.34f), DensityUtil.dipToPx(context, 1.34f), 0);
		appSummaryView.setLayoutParams(summaryParams);
		appSummaryView.requestLayout();
		return appSummaryView;
	}
	
	private DownloadBar createDownloadBar() {
		// The bar style is chosen by the offer wall style's position, so BarStyle needs a constant
		// at every OfferWallStyle ordinal, in matching order; a shorter BarStyle throws
		// ArrayIndexOutOfBoundsException.
		DownloadBar downloadBar = new DownloadBar(context, DownloadBar.BarStyle.values()[style.ordinal()]);
		downloadBar.setId(10020);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Same placement rules as the summary view, so the bar and the state text share one slot
		// under the name; the right margin is 20 dp here against 1.34 dp there.
		barParams.addRule(RelativeLayout.RIGHT_OF, 10015);
		barParams.addRule(RelativeLayout.LEFT_OF, 10009);
		barParams.addRule(RelativeLayout.BELOW, 10016);
		barParams.setMargins(DensityUtil.dipToPx(context, 6.67f), DensityUtil.dipToPx(context,
				1.34f), DensityUtil.dipToPx(context, 20f), 0);
		downloadBar.setLayoutParams(barParams);
		return downloadBar;
	}

	private void setStateText(AppInfo appInfo, TextView appSummaryView) {
		// Only the three download states have text; the others clear it, so a recycled row does
		// not keep the text of the app it showed before.
		switch (appInfo.getAppInstallState()) {
		case APP_DOWNLOAD_PAUSE:
			appSummaryView.setText("暂停");
			break;
		case APP_DOWNLOADING:
			appSummaryView.setText("下载中");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			appSummaryView.setText("下载完成");
			break;
		default:
			appSummaryView.setText("");
		}
	}

	private void bindChildView(int groupPosition, int childPosition, ChildViewHolder holder) {
		AppInfo appInfo = getApp(groupPosition, childPosition);
		holder.nameView.setText(appInfo.getName());
		holder.downloadBar.setDownloadStatus(appInfo);
		
		ImageLoader.getInstance(context, "dianjin_default_img.png").displayImage(appInfo.getIconUrl(), holder.iconView);
		
		bindActionButton(appInfo, holder.actionButton);
		setStateText(appInfo, holder.summaryView);

		// Only a downloading row keeps its bar registered with DownloadReceiver under the download
		// URL. Any other state unregisters it, so a recycled bar is not left registered for the
		// app it showed before.
		if(appInfo.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADING) {
			DownloadReceiver.getInstance().registerView(holder.downloadBar, appInfo.getDownloadUrl(),
					DownloadManagerActivity.class.getSimpleName());
		} else {
			DownloadReceiver.getInstance().unregisterView(holder.downloadBar);
		}
	}

	/**
	 * The button's tag carries the AppInfo that onClick reads. A downloading app gets the true
	 * flag and an installed one false. Any other app gets true unless a download is running and
	 * edit mode is off. Example: not installed, DownloadHelper.isDownloading true and editMode
	 * false gives false.
	 */
	private void bindActionButton(AppInfo appInfo, Button actionButton) {
		actionButton.setTag(appInfo);
		if (appInfo.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADING) {
			ButtonDrawableFactory.setButtonState(context, actionButton, style, true);
		} else if (appInfo.getAppInstallState() == AppConfig.AppStatus.APP_INSTALLED) {
			ButtonDrawableFactory.setButtonState(context, actionButton, style, false);
		} else {
			if (!DownloadHelper.isDownloading || isEditMode()) {
				ButtonDrawableFactory.setButtonState(context, actionButton, style, true);
			} else {
				ButtonDrawableFactory.setButtonState(context, actionButton, style, false);
			}
		}

		// Edit mode overrides the state label with the delete label 删除.
		if (isEditMode()) {
			actionButton.setText("删除");
		} else {
			actionButton.setText(buttonTexts.get(appInfo.getAppInstallState()));
		}
	}

	private TextView createNameView() {
		TextView appName = TextViewFactory.createTextView(TextViewFactory.TextStyle.OFFERWALL_ITEM_APPNAME);
		
		appName.setId(10016);
		// Reuses the layout params the factory already set and only adds the rule placing the name
		// right of the icon; the cast needs those params to be RelativeLayout ones.
		RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams)appName.getLayoutParams();
		textViewParams.addRule(RelativeLayout.RIGHT_OF, 10015);
		appName.setLayoutParams(textViewParams);
		return appName;
	}

	private Button createActionButton() {
		Button actionButton = ButtonFactory.createButton(ButtonFactory.ButtonAction.INSTALL, style);
		actionButton.setId(10009);
		return actionButton;
	}

	/**
	 * Maps install state to an action index: not installed or updatable 0, paused 1, downloading
	 * 2, downloaded 3. An installed app matches no case, so nothing happens.
	 */
	private void dispatchStateAction(AppInfo appInfo) {
		switch (appInfo.getAppInstallState()) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
			performAction(0, appInfo);
			break;
		case APP_DOWNLOAD_PAUSE:
			performAction(1, appInfo);
			break;
		case APP_DOWNLOADING:
			performAction(2, appInfo);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			performAction(3, appInfo);
			break;
		}
	}

	/**
	 * Index 0 records the app as last, adds it to the download list and starts the download; 1
	 * resumes; 2 pauses; 3 tries to install the downloaded file.
	 */
	private void performAction(int actionIndex, AppInfo appInfo) {
		switch (actionIndex) {
		case 0: {
			OfferAppAdapter.lastAppId = appInfo.getId();
			DownloadListManager.getInstance().addDownloadBean(appInfo);
			DownloadHelper.startDownload(context, appInfo.getDownloadUrl(), appInfo.getName());
			// Start and resume broadcast the change; pause does not.
			broadcastAppChange(appInfo);
			break;
		}

		case 1: {
			DownloadHelper.resumeDownload(context, appInfo.getDownloadUrl());
			OfferAppAdapter.lastAppId = appInfo.getId();
			broadcastAppChange(appInfo);
			break;
		}

		case 2: {
			DownloadHelper.pauseDownload(context, appInfo.getDownloadUrl());
			break;
		}

		case 3: { // 下载完成（未安装）
			OfferAppAdapter.lastAppId = appInfo.getId();
			// If installApk returns false, the app's state is refreshed before the list is
			// redrawn.
			if (!AppManager.installApk(context, appInfo.getDownloadUrl())) {
				InstallHelper.refreshAppState(context, appInfo);
			}
			notifyDataSetChanged();
		}
		}
	}

	private void broadcastAppChange(AppInfo appInfo) {
		Intent intent = new Intent();
		// Broadcasts the AppInfo under the "download" extra, with AppConfig.packageName as the
		// action string.
		intent.putExtra("download", appInfo);
		intent.setAction(AppConfig.packageName);
		context.sendBroadcast(intent);
	}

	protected void onAppClicked(AppInfo appInfo) {
		dispatchStateAction(appInfo);
	}

	@Override
	public void onClick(View v) {
		// The tag set in bindActionButton gives this row's app.
		AppInfo appInfo = (AppInfo)v.getTag();
		if (editMode) {
			// Removed from both lists, since the app may sit in either.
			gameList.remove(appInfo);
			appList.remove(appInfo);
			// The bar is found through the button's parent row by its id 10020 and unregistered
			// before the row is rebound.
			DownloadReceiver.getInstance().unregisterView(((View) v.getParent()).findViewById(10020));

			// Downloaded but not installed: the file and its saved record are deleted. Any other
			// state cancels the download instead. The list is redrawn either way.
			if (appInfo.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
				FileUtils.deleteFile(context, appInfo.getDownloadUrl());
				DownloadListManager.getInstance().removeDownloadBean(appInfo);
				DownloadListManager.getInstance().save();
				notifyDataSetChanged();
				InstallHelper.refreshAppState(context, appInfo);
				// The change is broadcast only when no download is running.
				if (!DownloadHelper.isDownloading) {
					broadcastAppChange(appInfo);
				}
			} else {
				DownloadHelper.cancelDownload(context, appInfo.getDownloadUrl());
				notifyDataSetChanged();
			}
		} else {
			onAppClicked(appInfo);
		}	
	}
}
