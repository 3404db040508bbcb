package com.teltenor.sichuan.jsp.common;

/**
 * 已开通的内容：bid 书的id号，sc 花费的爱心数。
 */
public class IsOpen {
	public int id;
	public String bid;
	public String sc;
}
