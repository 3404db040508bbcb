/*
 * Turns download actions into intents for DownloadService, each with a command number and file URL
 * and name extras. The two static fields are shared state that init clears when the platform
 * starts, and that DownloadReceiver keeps current afterwards.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;

import com.nd.dianjin.appdownload.DownloadService;

import java.io.File;
import java.util.List;

/**
 * 向 DownloadService 发送下载命令；记录当前是否在下载、下载的是哪个 url
 * （由 DownloadReceiver 按下载服务的广播更新）
 */
public class DownloadHelper {

	public static boolean isDownloading = false;

	public static String currentDownloadUrl = "";

	/**
	 * 平台初始化时调用：此时没有下载在进行，上次退出时仍在下载中的记录改为暂停
	 */
	public static void init() {
		isDownloading = false;
		currentDownloadUrl = "";
		DownloadListManager manager = DownloadListManager.getInstance();
		// The non-short-circuit | makes both lists get scanned even when the first one already
		// changed.
		boolean changed = pauseDownloading(manager.getApplicationList())
				| pauseDownloading(manager.getGameList());
		if (changed) {
			// The list is saved only when some record actually moved to paused.
			manager.save();
		}
	}

	private static boolean pauseDownloading(List<AppInfo> apps) {
		boolean changed = false;
		for (AppInfo app : apps) {
			if (app.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADING) {
				app.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOAD_PAUSE);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * 平台销毁时调用：停止所有下载任务
	 */
	public static void release(Context context) {
		sendCommand(context, 7, null, null);
	}

	public static void startDownload(Context context, String url, String name) {
		// Two commands are sent in order: the first carries URL and name, the second carries
		// neither.
		sendCommand(context, 6, url, name);
		sendCommand(context, 2, null, null);
	}

	public static void pauseDownload(Context context, String url) {
		sendCommand(context, 3, url, null);
	}

	public static void resumeDownload(Context context, String url) {
		sendCommand(context, 5, url, null);
	}

	public static void cancelDownload(Context context, String url) {
		sendCommand(context, 4, url, null);
	}

	/**
	 * 安装包的保存路径：应用的外部文件目录，没有时用内部文件目录；文件名由 url 算出
	 */
	public static String getDownloadFilePath(Context context, String url) {
		// getExternalFilesDir returns null when shared storage is unavailable, hence the internal
		// fallback.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// The same URL always maps to the same file, which lets a paused download resume into it;
		// a hashCode of -1, for example, gives ffffffff.apk.
		return new File(dir, Integer.toHexString(url.hashCode()) + ".apk").getAbsolutePath();
	}

	private static void sendCommand(Context context, int type, String url, String name) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(DownloadService.serviceAction);
		intent.putExtra("type", type);
		intent.putExtra("file_url", url);
		intent.putExtra("file_name", name);
		context.startService(intent);
	}
}
