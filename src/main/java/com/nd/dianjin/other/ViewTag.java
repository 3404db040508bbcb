/*
 * Plain holder with two string properties, url and owner, read and set through getters and
 * setters; both start null.
 */
package com.nd.dianjin.other;

/**
 * DownloadReceiver 注册的 view 的标签：所跟踪下载的 url，以及注册它的界面名
 */
public class ViewTag {

	private String url;
	private String owner;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
