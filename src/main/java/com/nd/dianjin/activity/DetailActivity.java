/*
 * Shows one app's detail screen. It reads the AppInfo, view style and orientation from the
 * launching intent, builds a DetailView, binds the app's fields and click handlers, then queues a
 * detail request whose listener holds this activity. While the screen lives, its download bar is
 * registered with the shared DownloadReceiver under this class's simple name and the receiver is
 * set suppressed; onDestroy undoes both. Static SDK settings are saved in onSaveInstanceState and
 * restored in onCreate, so a recreated process has them again. onResume refreshes installed
 * packages and rebinds the state each time the screen comes back.
 */
package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppDetailRequest;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.DetailResponseListener;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.RequestQueue;
import com.nd.dianjin.other.SdkConfig;
import com.nd.dianjin.other.StatAgent;

public class DetailActivity extends Activity implements View.OnClickListener {
	private String tag="DetailActivity";
	private DetailView detailView;
	private AppInfo appInfo;

	// 供详情请求回调访问
	public static String getTag(DetailActivity activity) {
		return activity.tag;
	}

	public static DetailView getDetailView(DetailActivity activity) {
		return activity.detailView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DianJinPlatform.sContext == null) {
			// Stores the application context, so the static field does not keep this activity
			// alive.
			DianJinPlatform.sContext = this.getApplicationContext();
		}

		// Runs only on recreation and restores the static config under the keys
		// onSaveInstanceState writes. appId defaults to 0, and StatAgent.init comes after appKey
		// is set because it reads it.
		if (savedInstanceState != null) {
			Logger.debug(tag, "savedInstanceState != null");
			SdkConfig.setAppId(savedInstanceState.getInt("appId", 0));
			SdkConfig.setAppKey(savedInstanceState.getString("appKey"));
			Logger.debug("getPublicKey","onCreate---->SdkConfig.publicKey="+SdkConfig.publicKey);
			SdkConfig.publicKey=savedInstanceState.getString("key");
			AppConfig.packageName = savedInstanceState.getString("packageName");
			AppConfig.downloadListPath = savedInstanceState
					.getString("objectCachePath");
			StatAgent.init(DianJinPlatform.sContext,
					SdkConfig.appKey, "dianjin_sdk");
		}
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailView = new DetailView(this, getIntent().getIntExtra("style", 0));
		detailView.expandButton.setOnClickListener(this);
		detailView.detailLayout.setOnClickListener(this);
		setContentView(detailView);

		// The extra key is "oriention" as written, so callers must use that spelling; a missing
		// extra gives 0, landscape.
		setOrientation(getIntent().getIntExtra("oriention", 0));
		// The "detail" extra must be present, since bindAppInfo and the lines below read from it.
		appInfo= (AppInfo) getIntent().getSerializableExtra("detail");
		bindAppInfo(appInfo);
		// 注册应用的下载广播
		DownloadReceiver.getInstance().registerView(
				detailView.getDownloadBar(), appInfo.getDownloadUrl(),
				DetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setSuppressed(true);

		//请求详情
		requestAppDetail(this,appInfo.getId());

	}

	@Override
	protected void onDestroy() {
		// The owner string must match the one used at registration, or this activity's bar stays
		// registered.
		DownloadReceiver.getInstance().unregisterViewsByOwner(
				DetailActivity.class.getSimpleName());
		DownloadReceiver.getInstance().setSuppressed(false);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.debug(tag, "onSaveInstanceState方法");
		// These keys must match the ones onCreate reads back.
		outState.putInt("appId", SdkConfig.appId);
		outState.putString("appKey", SdkConfig.appKey);
		outState.putString("key", SdkConfig.publicKey);
		outState.putString("packageName", AppConfig.packageName);
		outState.putString("objectCachePath", AppConfig.downloadListPath);
		super.onSaveInstanceState(outState);
	}

	private void bindAppInfo(AppInfo appInfo) {
		detailView.nameView.setText(appInfo.getName());
		detailView.toggleButton.setOnClickListener(this);
		String size=DensityUtil.formatSize(this, appInfo.getSize());
		// Appends to whatever text versionView already holds, for example a label set by
		// DetailView.
		detailView.versionView.append(String.format("%s | %s",appInfo.getVersion(),size));
		detailView.ratingBar.setCount(detailView.ratingSource.getCount());
		detailView.bindAppInfo(appInfo);
		detailView.getActionBar().downloadBar.setTotalFileSize(appInfo.getSize());
		detailView.backButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Refreshes installed packages first, so refreshAppState sees installs or removals made
		// while the screen was away.
		AppManager.refreshInstalledPackages();
		InstallHelper.refreshAppState(this, appInfo);
		detailView.bindAppInfo(appInfo);
		StatAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatAgent.onPause(this);
		super.onPause();
	}

	private void requestAppDetail(Context context,int appId) {

		RequestQueue.add(new AppDetailRequest(appId, new DetailResponseListener(this)));
	}
	@Override
	public void onClick(View v) {
		// Three ids share the expand/collapse toggle; 300007 closes the screen with RESULT_OK.
		switch(v.getId()){
		case 10103:
		case 10104:
		case 300011:
			// Each click flips the state: if the detail layout is visible, it is hidden, the
			// expand button shows and the label becomes "+展开"; otherwise the reverse.
			if(detailView.detailLayout.getVisibility()==View.VISIBLE){
				detailView.detailLayout.setVisibility(View.GONE);
				detailView.expandButton.setVisibility(View.VISIBLE);
				detailView.toggleButton.setText("+展开");
			}else{
				detailView.detailLayout.setVisibility(View.VISIBLE);
				detailView.expandButton.setVisibility(View.GONE);
				detailView.toggleButton.setText("-收缩");
			}
			break;
		case 300007:
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		    break;
		}
	}

	private void setOrientation(int orientation) {
		// 0 is landscape, 1 is portrait, and any other value follows the sensor.
		if (orientation == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orientation == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
