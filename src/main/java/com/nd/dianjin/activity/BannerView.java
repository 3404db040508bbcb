/*
 * Builds an offer banner entirely in code: a logo, name, reward and version texts, an action
 * button and a download bar, all placed by id rules inside one inner relative layout. It then
 * fills those views from an AppInfo and runs the download or install step that fits the app's
 * current state. The constructor creates every child once. setBannerInfo and setupDownloadInfo
 * later only rewrite text, colours and visibility, and mAppInfo stays null until one of them runs.
 * setupDownloadInfo turns the install state into a button label, shows either the reward and
 * version lines or the progress bar, and reports paused or downloading states to the
 * BannerListener.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.OfferBanner.OfferBannerStyle;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.BannerClickListener;
import com.nd.dianjin.other.ButtonDrawableFactory;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.DownloadHelper;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.resource.BannerConfig;

import java.util.HashMap;

public class BannerView extends RelativeLayout {
	public AppInfo mAppInfo = null;
	public TextView mDetail;
	public ImageView mLogo;
	public LinearLayout mDownloadInfoLayout;
	public TextView mName;
	public TextView mReward;
	public TextView mVersion;
	public Button mDownloadButton;
	public DownloadBar mDownloadBar;


	
	/**
	 * Read by createDownloadButton and createDownloadBar, so it must hold the wanted style before
	 * initView runs.
	 */
	private OfferBannerStyle mStyle = OfferBannerStyle.BLUE;
	private HashMap<OfferBannerStyle, String> mBackgroundImagePathMap = new HashMap<OfferBannerStyle, String>();
	/**
	 * Assigned only after initView, and setupDownloadInfo calls it for the paused and downloading
	 * states, so it must be non-null before either state is bound.
	 */
	public BannerListener mBannerViewListener;

	
	
	/**
	 * 初始化处理过程
	 */
	public BannerView(Context context,OfferBannerStyle style,BannerListener bannerViewListener) {
		super(context);
		// Set before initView because the button images and the bar style are picked from mStyle
		// while the children are built.
		this.mStyle=style;
		initBackgroundImages();
		initView();
		this.mBannerViewListener=bannerViewListener;
	}
	
	public  void setBannerInfo(AppInfo appInfo,BannerConfig config){
		this.mAppInfo=appInfo;
		// Sets the total size before any progress is shown, so the bar has the file size to
		// measure progress against.
		mDownloadBar.setTotalFileSize(appInfo.getSize());
		// 设置显示的Logo
		Drawable d = ButtonDrawableFactory.loadDrawable(getContext(),
				"dianjin_default_img.png");
		// The default image is set at once, so the previous logo is not left showing while
		// ImageLoader fetches the icon URL.
		this.mLogo.setImageDrawable(d);
		ImageLoader.getInstance(getContext(),
				"dianjin_default_img.png").displayImage(
						appInfo.getIconUrl(),
				this.mLogo);
		// 设置样式
		if(config.getBannerStyle()!=null){
			this.mStyle=config.getBannerStyle();
		}
		
		// 设置名称
		mName.setText(getNameForDisplay(appInfo.getName()));
		mName.setTextColor(config.getNameColor());

		
		// 设置积分
		mReward.setText(appInfo.getRewardTip("激活获得"));
		mReward.setTextColor(config.getRewardColor());

		// 设置版本信息
		mVersion.setText(String.format("版本:%s | %s",appInfo.getVersion(),
				DensityUtil.formatSize(this.getContext(), appInfo.getSize())));
		// 设置下载/安装/启动
		setupDownloadInfo(appInfo);
	}
	public AppInfo getAppInfo(){
		return this.mAppInfo;
	}
	/**
	 * 应用名字最多显示10个字，超出部分截掉
	 */
	private String getNameForDisplay(String name) {
		// Cuts by char count, so a 12-char name keeps its first 10; a null name throws
		// NullPointerException.
		int maxNameLength = 10;
		if (name.length() > maxNameLength) {
			name = name.substring(0, maxNameLength);
		}
		return name;
	}

	private ImageView createLogoImageView() {
		mLogo = new ImageView(getContext());
		// The logo is 46dp square and centred vertically, and the text views line up against it.
		int logoSize = DensityUtil.dipToPx(getContext(), 46);
		LayoutParams logoParam = new LayoutParams(
				new MarginLayoutParams(logoSize,logoSize));
		logoParam.addRule(RelativeLayout.CENTER_VERTICAL);
		mLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mLogo.setLayoutParams(logoParam);
		// The name, reward and download bar use RIGHT_OF with this id, so it must stay unique
		// within the inner layout.
		mLogo.setId(10003);

		// 设置显示的Logo
		Drawable d = ButtonDrawableFactory.loadDrawable(getContext(),
				"dianjin_logo.png");
		mLogo.setImageDrawable(d);
		return mLogo;
	}

	private TextView createAppNameTextView() {
		mName = new TextView(getContext());
		LayoutParams appNameParams = new LayoutParams(
				new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		// The name sits right of the logo with its top edge aligned to the logo's top; its id
		// 10004 anchors the version text and the bar.
		appNameParams.addRule(RelativeLayout.RIGHT_OF,10003);
		appNameParams.addRule(RelativeLayout.ALIGN_TOP,10003);
		mName.setSingleLine();
		mName.setEllipsize(TextUtils.TruncateAt.END);
		int margin = DensityUtil.dipToPx(getContext(), 4);
		mName.setPadding(margin,0,0,0);
		mName.setGravity(Gravity.TOP);
		mName.setTextColor(Color.WHITE);
		mName.setTextSize(16);
		mName.setId(10004);
		mName.setLayoutParams(appNameParams);
		mName.setText("示例推广服务");
		return mName;
	}

	private TextView createRewardTextView() {
		mReward = new TextView(getContext());
		LayoutParams rewardParams = new LayoutParams(
				new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		// Anchors to 300018, the version text, so the reward sits on the row below it.
		// RelativeLayout resolves these rules by id, so it is fine that the version view is added
		// later.
		rewardParams.addRule(RelativeLayout.BELOW, 300018);
		rewardParams.addRule(RelativeLayout.ALIGN_LEFT, 300018);
		rewardParams.addRule(RelativeLayout.RIGHT_OF,
				10003);
		mReward.setLayoutParams(rewardParams);
		mReward.setSingleLine();
		mReward.setEllipsize(TextUtils.TruncateAt.END);
		mReward.setTextColor(0xFFFF66);
		mReward.setTextColor(Color.WHITE);
		mReward.setTextSize(12);
		mReward.setId(300017);
		mReward.setVisibility(View.VISIBLE);
		int margin = DensityUtil.dipToPx(getContext(), 4);
		mReward.setPadding(margin,0,0,0);
		return mReward;
	}

	private DownloadBar createDownloadBar() {
		// Indexes BarStyle by the banner style's ordinal. BarStyle must list at least as many
		// constants, in the same order, as OfferBannerStyle, or this throws
		// ArrayIndexOutOfBoundsException.
		mDownloadBar = new DownloadBar(getContext(), DownloadBar.BarStyle.values()[mStyle.ordinal()]);
		// Hidden until setupDownloadInfo shows it for the paused, downloading or downloaded
		// states.
		mDownloadBar.setVisibility(View.GONE);
		mDownloadBar.setTextColor(Color.WHITE);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DensityUtil.dipToPx(getContext(),1);
		int rightPadding=DensityUtil.dipToPx(this.getContext(), 10);
		int startPadding=DensityUtil.dipToPx(this.getContext(), 4);
		mDownloadBar.setPadding(startPadding,0,rightPadding,0);
		
		// The bar lies under the name and spans from the name's left edge to the button's left
		// edge, in the space the reward and version lines use.
		layoutParams.addRule(RelativeLayout.BELOW, 10004);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 10004);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,10003 );
		layoutParams.addRule(RelativeLayout.LEFT_OF, 300015);

		mDownloadBar.setLayoutParams(layoutParams);
		return mDownloadBar;
	}

	private TextView createVersionInfoTextView() {
		// TextView only scrolls a marquee while it is focused, and MarqueeTextView always reports
		// focus, so a long version line scrolls without taking real focus.
		mVersion = new MarqueeTextView(getContext());
		int width=DensityUtil.dipToPx(this.getContext(), 130);
		LayoutParams versionParams = new LayoutParams(
				new MarginLayoutParams(width,
						LayoutParams.WRAP_CONTENT));
		versionParams.addRule(RelativeLayout.ALIGN_LEFT,
				10004);
		// Besides the 130dp width, LEFT_OF keeps the text from running under the button.
		versionParams.addRule(RelativeLayout.LEFT_OF, 300015);
		versionParams.addRule(RelativeLayout.BELOW,
				10004);
		int margin = DensityUtil.dipToPx(getContext(), 4);
		mVersion.setPadding(margin,0,0,0);
		mVersion.setTextColor(Color.WHITE);
		mVersion.setTextSize(12);
		mVersion.setText("轻松一点，赚币又赚钱");
		mVersion.setLayoutParams(versionParams);
		mVersion.setSingleLine(true);
		mVersion.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// The reward view's BELOW and ALIGN_LEFT rules point at this id.
		mVersion.setId(300018);
		return mVersion;
	}

	private Button createDownloadButton() {
		mDownloadButton = new Button(getContext());
		// The pressed and normal images both come from mStyle.
		StateListDrawable d = ButtonDrawableFactory
				.createStateDrawable(getContext(), ButtonDrawableFactory
						.getBannerPressedImage(mStyle), ButtonDrawableFactory
						.getBannerNormalImage(mStyle));
		// The version text and the download bar use LEFT_OF with this id, so changing it means
		// changing those rules as well.
		mDownloadButton.setId(300015);
		mDownloadButton.setBackgroundDrawable(d);
		int width = DensityUtil.dipToPx(getContext(), 66.67f);
		int height = DensityUtil.dipToPx(getContext(), 33.34f);
		LayoutParams layoutParams = new LayoutParams(
				new MarginLayoutParams(width, height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mDownloadButton.setGravity(Gravity.CENTER);
		layoutParams.setMargins(0, 0,
				DensityUtil.dipToPx(getContext(), 8), 0);
		mDownloadButton.setLayoutParams(layoutParams);
		mDownloadButton.setTextSize(12);
		mDownloadButton.setText("下载");
		mDownloadButton.setFocusable(false);
		// Kept hidden until setupDownloadInfo makes it visible; it does so for every state.
		mDownloadButton.setVisibility(View.GONE);

		// The listener gets this banner so it can reach mAppInfo and the download methods.
		mDownloadButton
				.setOnClickListener(new BannerClickListener(this));
		return mDownloadButton;
	}

	private void initView() {
		// 中央Layout
		RelativeLayout centerLayout = new RelativeLayout(getContext());
		// The inner layout fills the banner with 2dp padding; all children are added to it, not to
		// the banner itself.
		LayoutParams centerParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		int padding=DensityUtil.dipToPx(this.getContext(), 2);
		centerLayout.setPadding(padding,padding,padding,padding);
		centerLayout.setLayoutParams(centerParams);

		centerLayout.addView(createLogoImageView());
		centerLayout.addView(createAppNameTextView());
		centerLayout.addView(createRewardTextView());
		centerLayout.addView(createVersionInfoTextView());
		centerLayout.addView(createDownloadButton());
		centerLayout.addView(createDownloadBar());

		this.addView(centerLayout);
	}

	private void initBackgroundImages() {
		mBackgroundImagePathMap.put(OfferBannerStyle.BLUE,
				"dianjin_backnavigationbg.png");
		mBackgroundImagePathMap.put(OfferBannerStyle.BROWN,
				"dianjin_navbar_brown.png");
		mBackgroundImagePathMap.put(OfferBannerStyle.PINK,
				"dianjin_navbar_pink.png");
		mBackgroundImagePathMap.put(OfferBannerStyle.ORANGE,
				"dianjin_navbar_orange.png");
	}
	
	/**
	 * setupDownloadInfo fires onDownloadPaused and onDownloading every time it binds those states,
	 * not just when the state changes.
	 */
	public static interface BannerListener{
		public void onDownloading();
		public void onDownloadPaused();
		public void onBannerClicked();
	}
	public class MarqueeTextView extends TextView{

		  public MarqueeTextView(Context ctxt) {
			    super(ctxt);
			  }

		  @Override
		  //重写这个方法且返回true即可
		  public boolean isFocused() {
		    return true;
		  }

		}
	
	/**
	 * 处理应用下载过程<br>
	 * 当前如果正在下载则暂停下载；<br>
	 * 如果已暂停则继续下载；<br>
	 * 如果可以安装则执行安装；<br>
	 * 如果未安装或可以更新则开始下载应用
	 */
	public final void downloadApp(AppInfo appInfo) {
		// Only runs the action; the button label and bar change only when setupDownloadInfo is
		// called again. APP_INSTALLED has no case, so tapping it does nothing. lastAppId is
		// recorded in every branch except pause.
		switch (appInfo.getAppInstallState()) {
		case APP_DOWNLOADED_NOT_INSTALL:// 如果为未安装
			OfferAppAdapter.lastAppId = appInfo.getId();
			// If installApk returns false, the user is sent through InstallHelper.promptInstall
			// instead.
			if (!AppManager.installApk(getContext(),
					appInfo.getDownloadUrl()))
				InstallHelper.promptInstall(getContext());
			break;
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			// The app is added to the download list, then the download starts, then the AppInfo is
			// broadcast.
			OfferAppAdapter.lastAppId = appInfo.getId();
			// 将appInfo加入下载List
			DownloadListManager.getInstance().addDownloadBean(appInfo);
			// 下载应用
			DownloadHelper.startDownload(getContext(),
					appInfo.getDownloadUrl(), appInfo.getName());
			this.broadcastDownload(appInfo);
			break;
		case APP_DOWNLOADING:
			// 暂停下载
			DownloadHelper.pauseDownload(getContext(),
					appInfo.getDownloadUrl());
			break;
		case APP_DOWNLOAD_PAUSE:
			OfferAppAdapter.lastAppId = appInfo.getId();
			DownloadHelper.resumeDownload(getContext(),
					appInfo.getDownloadUrl());
			this.broadcastDownload(appInfo);
			break;
		}
	}
	
	public void setupDownloadInfo(AppInfo appInfo){
		this.mAppInfo=appInfo;
		mName.setText(getNameForDisplay(appInfo.getName()));
		// The button is visible in every state; only its label changes below.
		mDownloadButton.setVisibility(View.VISIBLE);
		// The bar gets the status even in states where it is then hidden, so it is already current
		// if it is shown later.
		mDownloadBar.setDownloadStatus(appInfo);
		// Maps each state to a label and a layout: not installed and installed give "下载", update
		// gives "升级", and all three keep the reward and version lines. Paused gives "继续" with its
		// stored progress, downloading gives "暂停", and downloaded gives "安装" with the bar forced
		// to 100.
		switch (appInfo.getAppInstallState()) {
		// 未安装
		case APP_NOT_INSTALLED:
			// 设置为下载
			this.mDownloadButton.setText("下载");
			// 隐藏下载条
			hideDownloadInfo();
			break;
		// 已安装
		case APP_INSTALLED:
			this.mDownloadButton.setText("下载");
			// 隐藏下载条
			hideDownloadInfo();
			break;
		case APP_CAN_UPDATE:
			// 更新
			this.mDownloadButton.setText("升级");
			this.mDownloadBar.setVisibility(View.GONE);
			hideDownloadInfo();
			break;
		// 暂停下载
		case APP_DOWNLOAD_PAUSE:
			// 暂停回调
			this.mBannerViewListener.onDownloadPaused();
			// 设置为继续
			this.mDownloadButton.setText("继续");
			this.mDownloadBar.setProgress(appInfo.getProgress());
			// 显示下载进度条
			showDownloadInfo();
			break;
		case APP_DOWNLOADING:
			this.mBannerViewListener.onDownloading();
			this.mDownloadButton.setText("暂停");
			// 显示下载进度条
			showDownloadInfo();
			break;
		// 下载完毕，待安装
		case APP_DOWNLOADED_NOT_INSTALL:
			this.mDownloadButton.setText("安装");
			this.mDownloadBar.setProgress(100);
			showDownloadInfo();
			break;
		}
	}
	
	private void showDownloadInfo() {
		this.mReward.setVisibility(View.GONE);
		this.mDownloadBar.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the version row's space, so views tied to its position
		// stay where they are while the bar is shown.
		this.mVersion.setVisibility(View.INVISIBLE);

	}
	private void hideDownloadInfo() {
		this.mReward.setVisibility(View.VISIBLE);
		this.mDownloadBar.setVisibility(View.GONE);
		this.mVersion.setVisibility(View.VISIBLE);
	}
	private void broadcastDownload(AppInfo appInfo){
    	Intent intent=new Intent();
    	// The extra is carried as a Serializable, and DetailActivity reads AppInfo back with
    	// getSerializableExtra.
    	intent.putExtra("download", appInfo);
    	// The action is whatever AppConfig.packageName holds, so receivers must register for that
    	// same string. The AppInfo travels in the "download" extra.
    	intent.setAction(AppConfig.packageName);
    	this.getContext().sendBroadcast(intent);
		
	}
}
