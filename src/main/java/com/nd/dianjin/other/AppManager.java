/*
 * Answers questions about apps on the device: whether a package is installed, whether the
 * installed version is older than an offered one, and when a package was last updated. It also
 * launches the system installer for a downloaded APK. Installed packages are cached in one static
 * list that isPackageInstalled fills on first use and refreshInstalledPackages replaces, while
 * needsUpdate and getLastModifiedTime query the PackageManager directly. installApk finds the APK
 * path from its URL through DownloadHelper; when the file is gone, it drops the entry from
 * DownloadListManager and saves the list.
 */
package com.nd.dianjin.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AppManager {
	/**
	 * Shared cache of installed packages. It goes stale after installs or removals until
	 * refreshInstalledPackages runs or the list is found empty.
	 */
	private static List<PackageInfo> installedPackages = null;

	/**
	 * 刷新系统安装包缓存
	 */
	public static void refreshInstalledPackages() {
		// Uses DianJinPlatform.sContext, so that context must be set before this is called.
		installedPackages = DianJinPlatform.sContext.getPackageManager().getInstalledPackages(0);
	}

	public static boolean isPackageInstalled(final Context context, String packageName) {

		// An empty cached list counts as no cache and is loaded again.
		if (installedPackages == null || installedPackages.size() == 0) {
			installedPackages = context.getPackageManager().getInstalledPackages(0);
		}

		for (PackageInfo packageInfo : installedPackages) {
			// The comparison ignores case, so "com.a.B" matches an installed "com.a.b".
			if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
				return true;
			}
		}

		return false;
	}

	public static boolean needsUpdate(final Context context, AppInfo appInfo) {
		boolean needs = false;

		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		// getPackageInfo throws for a package that isn't installed. That and any other failure
		// leave needs false.
		try {
			info = pm.getPackageInfo(appInfo.getPackageName(), 0);
			needs = isVersionLower(info.versionName, appInfo.getVersion());
		} catch (Exception e) {
			Logger.debug("AppManager", e.toString());
		}
		return needs;
	}

	// 比较两个版本号的大小,前者小则返回true,否则返回false
	public static boolean isVersionLower(String versionA, String versionB) {
		// If either version is missing, no order can be decided, so the answer is false.
		if (TextUtils.isEmpty(versionA) || TextUtils.isEmpty(versionB)) {
			return false;
		}

		boolean lower = false;

		versionA = versionA.trim();
		versionB = versionB.trim();

		String separator = ".";

		// Letters are removed before splitting, so "2.1beta" becomes "2.1". A segment that ends up
		// empty or holds other characters makes Integer.valueOf throw, and the catch below ends
		// the loop with false.
		versionA = stripLetters(versionA);
		versionB = stripLetters(versionB);

		int endA = 0;
		int endB = 0;

		int startA = 0, startB = 0;
		// Segments are compared numerically from the left, so "1.2.10" vs "1.3" gives 2 < 3 and
		// returns true. A side that runs out of segments counts as 0 from there on, so "1.2" is
		// lower than "1.2.1". Equal strings such as "1.2" and "1.2" end the loop with false.
		while (endA != -1 || endB != -1) {
			try {
				endA = versionA.indexOf(separator, startA);
				endB = versionB.indexOf(separator, startB);

				int partB = startB > versionB.length() ? 0 : endB == -1 ? Integer.valueOf(versionB.substring(startB)) : Integer.valueOf(versionB.substring(startB, endB));
				int partA = startA > versionA.length() ? 0 : endA == -1 ? Integer.valueOf(versionA.substring(startA)) : Integer.valueOf(versionA.substring(startA, endA));
				if (partA < partB) {
					lower = true;
					break;
				} else {
					if (partA > partB) {
						break;
					} else {
						// A start one past the length marks a side as used up: its part becomes 0
						// above, and indexOf from there returns -1, so the loop stops once both
						// ends are -1.
						startB = endB == -1 ? versionB.length() + 1 : endB + 1;
						startA = endA == -1 ? versionA.length() + 1 : endA + 1;
						continue;
					}
				}
			} catch (Exception e) {
				Logger.debug("tag", e.getMessage());
				break;
			}
		}
		return lower;
	}

	public static String stripLetters(String versionName) {
		return Pattern.compile("[A-Za-z]").matcher(versionName).replaceAll("");
	}

	/**
	 * 根据包名获取app最后的修改时间
	 */
	public static long getLastModifiedTime(Context context, String packageName) {
		// The result is in seconds since the epoch, or 0 when the package isn't found.
		long lastModifyTime = 0L;
		int sdk_version = Build.VERSION.SDK_INT;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// lastUpdateTime exists from API 9. Older systems fall back to the modification time
			// of the installed APK file.
			if (sdk_version >= Build.VERSION_CODES.GINGERBREAD) {
				lastModifyTime = packageInfo.lastUpdateTime / 1000;
				Logger.debug("AppManager", "sdk_version > 9 && lastModifyTime--->" + lastModifyTime);
			} else {
				String sourceDir = packageInfo.applicationInfo.publicSourceDir;
				lastModifyTime = new File(sourceDir).lastModified() / 1000;
				Logger.debug("AppManager", "sdk_version < 9 && lastModifyTime--->" + lastModifyTime);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return lastModifyTime;
	}

	/**
	 * 安装应用
	 */
	public static boolean installApk(Context context, String downloadUrl) {
		Logger.debug("AppManager", "installApp执行---url=" + downloadUrl);
		boolean success = false;
		File file = new File(DownloadHelper.getDownloadFilePath(context, downloadUrl));
		if (file.exists()) {
			// A file in app-private storage gets mode 604 (owner read-write, others read) through
			// a shell, so the installer process can read it. The path is single-quoted so spaces
			// or quotes can't split the command.
			if (file.getAbsolutePath().contains("data/data/")) {
				ShellUtils.execCommand(" chmod 604 " + quoteShellArgument(file.getAbsolutePath()));
			}
			Intent installIntent = new Intent();
			installIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// true only means the installer screen was started, not that installation finished.
			context.startActivity(installIntent);
			success = true;
		} else {
			// A missing file means the entry is stale, so it is removed and the list is written
			// out before the toast.
			DownloadListManager.getInstance().removeDownloadBean(downloadUrl);
			DownloadListManager.getInstance().save();
			Toast.makeText(context, "安装文件已被删除", Toast.LENGTH_SHORT).show();
		}

		return success;
	}

	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\''; for example
	 * it's becomes 'it'\''s'.
	 */
	private static String quoteShellArgument(String argument) {
		return "'" + argument.replace("'", "'\\''") + "'";
	}
}
