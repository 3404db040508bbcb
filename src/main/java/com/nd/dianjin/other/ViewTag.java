package com.nd.dianjin.other;

/**
 * DownloadReceiver 注册的 view 的标签：所跟踪下载的 url，以及注册它的界面名
 */
public class ViewTag {

	private String url;
	private String packageName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
