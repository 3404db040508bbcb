package com.nd.dianjin.other;

import java.io.File;

public class AppConfig {
	public static String packageName = "";
	/**
	 * Built once when the class loads. DianJinPlatform.initialize sets it to the app's data
	 * directory.
	 */
	public static String downloadListPath = "data/data/" + packageName + File.separator + "favrite.nd";
	
	public static int lastErrorCode = -1;
	public static int lastStatusCode = -1;
	public static int lastResultCode = -1;
	
	public enum AppStatus {
		APP_NOT_INSTALLED, // 未安装
		APP_INSTALLED, // 已安装
		APP_CAN_UPDATE, // 有可用更新
		APP_DOWNLOAD_PAUSE,
		APP_DOWNLOADING,
		APP_DOWNLOADED_NOT_INSTALL // 已下载，未安装
	}
}
