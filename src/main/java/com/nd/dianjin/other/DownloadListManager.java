/*
 * Holds a list of AppInfo entries with lookups by download URL or package name, filters by sort
 * value, and add and remove. addDownloadBean keeps one entry per URL by replacing any existing
 * match. The returned filter lists are new, but they share the AppInfo objects with the stored
 * list.
 */
package com.nd.dianjin.other;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single instance, stored by Java serialization at AppConfig.downloadListPath. Changes are written
 * only when save() is called.
 */
public class DownloadListManager implements Serializable {

	/**
	 * Must stay fixed, because a changed value makes lists saved earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4202798650605491231L;

	private static final String TAG = "DownloadListDataManager";

	private static DownloadListManager instance;

	/**
	 * 下载列表
	 */
	private List<AppInfo> mDownloadList = new ArrayList<AppInfo>();

	private DownloadListManager() {
	}

	/**
	 * Returns entries with sort 0, and getGameList does the same for sort 1. Entries with any
	 * other sort value appear in neither list.
	 */
	public List<AppInfo> getApplicationList() {
		List<AppInfo> applicationList = new ArrayList<AppInfo>();
		for (AppInfo data : mDownloadList) {
			if (data.getSort() == 0) {
				applicationList.add(data);
			}
		}
		return applicationList;
	}

	public List<AppInfo> getGameList() {
		List<AppInfo> gameList = new ArrayList<AppInfo>();
		for (AppInfo data : mDownloadList) {
			if (data.getSort() == 1) {
				gameList.add(data);
			}
		}
		return gameList;
	}

	/**
	 * 获取下载列表管理器的实例
	 */
	public synchronized static DownloadListManager getInstance() {
		// The file is read only while no instance exists. If reading yields null, a new empty
		// manager is used instead.
		if (null == instance) {
			instance = (DownloadListManager) SerializeUtils.readObject(AppConfig.downloadListPath);
		}

		if (null == instance) {
			instance = new DownloadListManager();
		}
		return instance;
	}

	/**
	 * 保存下载列表
	 */
	public void save() {
		SerializeUtils.writeObject(AppConfig.downloadListPath, DownloadListManager.this);
	}

	/**
	 * 移除下载列表中的一项
	 */
	public void removeDownloadBean(AppInfo downloadBean) {
		if (null != downloadBean) {
			mDownloadList.remove(downloadBean);
		}
	}

	/**
	 * 
	 * 移除下载列表中的一项
	 */
	public void removeDownloadBean(String downloadUrl) {
		if (!TextUtils.isEmpty(downloadUrl)) {
			for (AppInfo bean : mDownloadList) {
				if (downloadUrl.equals(bean.getDownloadUrl())) {
					// Breaking right after the remove stops the for-each before its iterator
					// advances again, which could throw ConcurrentModificationException. Only the
					// first matching entry is removed.
					mDownloadList.remove(bean);
					break;
				}
			}
		}
	}

	/**
	 * 获取下载列表中的一项
	 */
	public AppInfo getDownloadBeanByUrl(String url) {

		if (url == null) {
			throw new NullPointerException("url is" + url);
		}

		AppInfo downloadBean = null;
		for (AppInfo data : mDownloadList) {
			if (url.equals(data.getDownloadUrl())) {
				downloadBean = data;
				break;
			}
		}
		return downloadBean;
	}

	/**
	 * 在下载列表中添加一项
	 */
	public void addDownloadBean(AppInfo bean) {
		if (null == bean) {
			throw new NullPointerException("bean is " + bean);
		}

		// An existing entry with the same URL is replaced, and the new bean goes to the end of the
		// list, not into the old position.
		AppInfo downloadListBean = getDownloadBeanByUrl(bean.getDownloadUrl());
		if (null != bean && null != downloadListBean) {
			removeDownloadBean(downloadListBean);
		}
		mDownloadList.add(bean);
	}

	/**
	 * 通过包名，获得下载列表中的一项
	 */
	public AppInfo getDownloadBeanByPackageName(String packageName) {
		AppInfo downloadBean = null;

		for (AppInfo bean : mDownloadList) {
			// Calls equals on each entry's package name, so every entry needs one. A null argument
			// simply finds nothing.
			if (bean.getPackageName().equals(packageName)) {
				downloadBean = bean;
				break;
			}
		}

		return downloadBean;
	}
}
