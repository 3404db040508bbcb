/*
 * Plain holder for a version string, its update URL and its update notes.
 */
package com.teltenor.sichuan.jsp.common;

public class SoftVersion {
	public String version;
	public String upUrl;
	public String upContent;
}
