/*
 * Holds one parsed page as the given list reference, without copying it; PageListener later swaps
 * entries in that same list.
 */
package com.nd.dianjin.other;

import java.util.List;

/**
 * 一页推广应用，以及该分类在服务器上的应用总数
 */
public class AppListResponse {
	private List<AppInfo> appList;
	private int totalCount;

	public AppListResponse(List<AppInfo> appList, int totalCount) {
		this.appList = appList;
		this.totalCount = totalCount;
	}

	public List<AppInfo> getAppList() {
		return appList;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
