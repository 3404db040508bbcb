/*
 * Requests one page of promoted apps for a category and merges it into that category's shared
 * list. requestAppList and refreshAppList each wrap a PageRequest and a PageListener and hand them
 * to RequestQueue; refresh asks for the page starting at 0 and flags the listener to clear the
 * list first. PageRequest posts start, count and category to /applist and turns each entry into an
 * AppInfo through parseApp, which also records the entry's downloaded flag in downloadedIds. On
 * success PageListener puts the page into InstallHelper's list for the category, reusing known
 * AppInfo objects. It then forwards code and response to the caller, whatever the code.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * 按分类分页请求推广应用（/applist），载入的应用放进InstallHelper中该分类的列表，
 * 再交给调用者的监听器
 */
public class AppListLoader {
	/**
	 * 服务器标明本机从推广墙下载安装过（已得过奖励）的应用id
	 */
	private static final Set<Integer> downloadedIds = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * 从第start个开始请求最多count个，追加到分类的列表
	 */
	public static void requestAppList(int start, int count, int categoryId, WebServiceListener listener) {
		RequestQueue.add(new PageRequest(start, count, categoryId, new PageListener(categoryId, false, listener)));
	}

	/**
	 * 重新请求第一页，分类的列表只留下这一页
	 */
	public static void refreshAppList(int count, int categoryId, WebServiceListener listener) {
		RequestQueue.add(new PageRequest(0, count, categoryId, new PageListener(categoryId, true, listener)));
	}

	/**
	 * Reflects the latest parse of this id from any list or detail answer, because parseApp adds
	 * or removes the id every time it reads it.
	 */
	public static boolean isDownloadedBefore(AppInfo appInfo) {
		return downloadedIds.contains(appInfo.getId());
	}

	/**
	 * 列表和详情共用的应用字段；详情才有的简介、更新时间和截图缺省为空
	 */
	static AppInfo parseApp(JSONObject json) throws Exception {
		AppInfo app = new AppInfo();
		// getInt and getString throw when a key is missing, so one entry without id, name,
		// packageName or downloadUrl fails the whole page, which then answers the request's error
		// code.
		app.setId(json.getInt("id"));
		app.setName(json.getString("name"));
		app.setPackageName(json.getString("packageName"));
		app.setDownloadUrl(json.getString("downloadUrl"));
		app.setIconUrl(json.optString("iconUrl"));
		app.setVersion(json.optString("version"));
		app.setSize(json.optLong("size"));
		// An absent money field reads as 0 rather than throwing.
		app.setMoney((float) json.optDouble("money", 0));
		app.setMoneyUnit(json.optString("moneyUnit"));
		app.setMoneyName(json.optString("moneyName"));
		app.setSort(json.optInt("sort"));
		app.setDesc(json.optString("desc"));
		app.setUpdateTime(json.optString("updateTime"));
		List<String> screenshots = new ArrayList<String>();
		JSONArray array = json.optJSONArray("screenshots");
		// The null test sits in the loop condition, so a missing screenshots array leaves an empty
		// list.
		for (int i = 0; array != null && i < array.length(); i++) {
			screenshots.add(array.getString(i));
		}
		app.setScreenshotUrls(screenshots);
		// optBoolean reads an absent flag as false, so the id is removed.
		if (json.optBoolean("downloaded")) {
			downloadedIds.add(app.getId());
		} else {
			downloadedIds.remove(app.getId());
		}
		return app;
	}

	static class PageRequest extends BaseRequest<AppListResponse> {
		private final int start;
		private final int count;
		private final int categoryId;

		PageRequest(int start, int count, int categoryId, WebServiceListener<AppListResponse> listener) {
			// DIANJIN_ERROR is the code the caller gets when the service can't be reached or its
			// answer can't be read.
			super("/applist", DianJinPlatform.DIANJIN_ERROR, listener);
			this.start = start;
			this.count = count;
			this.categoryId = categoryId;
		}

		@Override
		protected void putParams(Map<String, String> params) {
			params.put("start", String.valueOf(start));
			params.put("count", String.valueOf(count));
			params.put("category", String.valueOf(categoryId));
		}

		@Override
		protected AppListResponse parse(JSONObject answer) throws Exception {
			// data must hold both apps and total; total becomes the response's totalCount, the
			// category's size on the server.
			JSONObject data = answer.getJSONObject("data");
			JSONArray apps = data.getJSONArray("apps");
			List<AppInfo> list = new ArrayList<AppInfo>();
			for (int i = 0; i < apps.length(); i++) {
				list.add(parseApp(apps.getJSONObject(i)));
			}
			return new AppListResponse(list, data.getInt("total"));
		}
	}

	/**
	 * 在主线程把这一页放进分类的列表并确定各应用的状态，然后通知调用者
	 */
	static class PageListener extends WebServiceListener<AppListResponse> {
		private final int categoryId;
		private final boolean refresh;
		private final WebServiceListener listener;

		PageListener(int categoryId, boolean refresh, WebServiceListener listener) {
			this.categoryId = categoryId;
			this.refresh = refresh;
			this.listener = listener;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(int responseCode, AppListResponse response) {
			// On failure the category list is left as it was, and the response passed on below is
			// null.
			if (responseCode == DianJinPlatform.DIANJIN_SUCCESS) {
				List<AppInfo> appList = InstallHelper.getAppList(categoryId);
				if (refresh) {
					// The list is cleared before the lookups below, so on refresh an app known
					// only from this category's old page gets a fresh AppInfo.
					appList.clear();
				}
				// 已载入或在下载列表中的应用沿用同一个AppInfo，各分类显示同一个下载状态
				for (ListIterator<AppInfo> it = response.getAppList().listIterator(); it.hasNext();) {
					AppInfo app = it.next();
					AppInfo known = InstallHelper.findAppInfo(app.getDownloadUrl());
					if (known != null) {
						app = known;
						// Replacing the entry in the response too means the caller's page holds
						// the same objects as the shared list.
						it.set(app);
					}
					InstallHelper.refreshAppState(DianJinPlatform.sContext, app);
					appList.add(app);
				}
			}
			// The listener is a raw type, so the call is unchecked.
			listener.onResponse(responseCode, response);
		}
	}
}
