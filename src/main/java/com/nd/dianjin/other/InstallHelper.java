/*
 * Holds the offer wall's loaded app lists and server totals per category and decides each app's
 * install state. A state comes from the download list record when one exists, and otherwise from
 * whether the package is installed and needs an update. PageListener adds to these lists, and
 * findAppInfo lets the same AppInfo serve every category and the download list. The maps are plain
 * HashMaps, which fits main-thread-only use.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推广墙各分类已载入的应用列表和服务器给出的总数，以及应用的安装状态：
 * 下载列表中有的取其下载状态，否则按本机是否已安装（可否升级）决定。只在主线程使用
 */
public class InstallHelper {

	private static final Map<Integer, List<AppInfo>> appLists = new HashMap<Integer, List<AppInfo>>();
	private static final Map<Integer, Integer> totalCounts = new HashMap<Integer, Integer>();

	/**
	 * 分类的应用列表，各界面共用同一个列表
	 */
	public static List<AppInfo> getAppList(int categoryId) {
		// The empty list is stored on first use, so callers keep one reference that later pages
		// fill.
		List<AppInfo> list = appLists.get(categoryId);
		if (list == null) {
			list = new ArrayList<AppInfo>();
			appLists.put(categoryId, list);
		}
		return list;
	}

	public static int getTotalCount(int categoryId) {
		Integer count = totalCounts.get(categoryId);
		return count == null ? 0 : count;
	}

	public static void setTotalCount(int categoryId, int count) {
		totalCounts.put(categoryId, count);
	}

	/**
	 * 服务器上还有未载入的应用时需要再次请求
	 */
	public static boolean needsReload(int categoryId) {
		// With 20 apps loaded and a total of 45 this is true; with no total set the total is 0, so
		// it is false.
		return getAppList(categoryId).size() < getTotalCount(categoryId);
	}

	/**
	 * 先在推广墙列表中找，再在下载列表中找
	 */
	public static AppInfo findAppInfo(String url) {
		// The first match wins, and HashMap gives the categories no fixed order; url must not be
		// null.
		for (List<AppInfo> list : appLists.values()) {
			for (AppInfo app : list) {
				if (url.equals(app.getDownloadUrl())) {
					return app;
				}
			}
		}
		return DownloadListManager.getInstance().getDownloadBeanByUrl(url);
	}

	/**
	 * 重新确定所有已载入应用的状态
	 */
	public static void refresh(Context context) {
		for (List<AppInfo> list : appLists.values()) {
			for (AppInfo app : list) {
				refreshAppState(context, app);
			}
		}
	}

	public static void refreshAppState(Context context, AppInfo appInfo) {
		// A download record takes precedence over the package check, so an app that is installed
		// but still in the download list shows its download state.
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(appInfo.getDownloadUrl());
		if (bean != null) {
			appInfo.setAppInstallState(bean.getAppInstallState());
			appInfo.setProgress(bean.getProgress());
		} else if (AppManager.isPackageInstalled(context, appInfo.getPackageName())) {
			appInfo.setAppInstallState(AppManager.needsUpdate(context, appInfo) ? AppConfig.AppStatus.APP_CAN_UPDATE
					: AppConfig.AppStatus.APP_INSTALLED);
		} else {
			appInfo.setAppInstallState(AppConfig.AppStatus.APP_NOT_INSTALLED);
			// Progress is reset only here; installed apps keep their last progress value.
			appInfo.setProgress(0.0F);
		}
	}

	/**
	 * 安装已下载的应用；安装包已不在时（AppManager.installApk 已从下载列表去掉它），应用回到未下载的状态
	 */
	public static void installApp(Context context, AppInfo appInfo) {
		// The state is refreshed first so installation starts only when the download list really
		// marks the package as downloaded.
		refreshAppState(context, appInfo);
		if (appInfo.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL
				&& !AppManager.installApk(context, appInfo.getDownloadUrl())) {
			refreshAppState(context, appInfo);
		}
	}

	/**
	 * 安装包已不在时提示重新下载
	 */
	public static void promptInstall(Context context) {
		Toast.makeText(context, "请重新下载后安装", Toast.LENGTH_SHORT).show();
	}
}
