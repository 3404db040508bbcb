/*
 * Holds one offer app: the catalog fields parsed from the service, plus download and install state
 * that changes on the device. It is Serializable so that it can travel in an Intent and be stored
 * with the download list. getRewardTip formats the reward for display.
 */
package com.nd.dianjin.other;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 推广应用的信息，同时记录其下载、安装状态。随Intent传递，并保存在下载列表中
 */
public class AppInfo implements Serializable {

	/**
	 * Serialized instances carry this id. Changing it makes reading instances written with the old
	 * value fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2893460187745612211L;

	private int id;
	private String name;
	private String packageName;
	private String downloadUrl;
	private String iconUrl;
	private String version;
	// 安装包大小，字节
	private long size;
	private float money;
	private String moneyUnit;
	private String moneyName;
	// 0 软件，1 游戏
	private int sort;
	private String desc;
	private String updateTime;
	/**
	 * Starts as an empty list, so the getter returns null only if the setter was given null.
	 */
	private List<String> screenshotshotsUrl = new ArrayList<String>();

	/**
	 * New instances count as not installed until something records another state.
	 */
	private AppConfig.AppStatus appInstallState = AppConfig.AppStatus.APP_NOT_INSTALLED;
	/**
	 * A percentage from 0 to 100, the same scale DownloadBar displays.
	 */
	private float progress;
	// 激活时应用的最后修改时间，秒
	private long activationTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getMoneyUnit() {
		return moneyUnit;
	}

	public void setMoneyUnit(String moneyUnit) {
		this.moneyUnit = moneyUnit;
	}

	public String getMoneyName() {
		return moneyName;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<String> getScreenshotUrls() {
		return screenshotshotsUrl;
	}

	public void setScreenshotUrls(List<String> screenshotshotsUrl) {
		this.screenshotshotsUrl = screenshotshotsUrl;
	}

	public AppConfig.AppStatus getAppInstallState() {
		return appInstallState;
	}

	public void setAppInstallState(AppConfig.AppStatus appInstallState) {
		this.appInstallState = appInstallState;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setActivationTime(long activationTime) {
		this.activationTime = activationTime;
	}

	/**
	 * 奖励提示，如 "激活获得" 加上 "5金币"
	 */
	public String getRewardTip(String prefix) {
		// The "0.##" pattern drops trailing zeros and keeps at most two decimals: 5.0 gives "5",
		// 2.5 gives "2.5", 3.14159 gives "3.14". A null unit or name is written as "null" by
		// string concatenation.
		return prefix + new DecimalFormat("0.##").format(money) + moneyUnit + moneyName;
	}
}
