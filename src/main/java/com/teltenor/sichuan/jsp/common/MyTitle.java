/*
 * Plain record of one MyTitles row, filled by MyTitleDao with the title already decoded.
 */
package com.teltenor.sichuan.jsp.common;

public class MyTitle {
	public int id;
	public String title;
	public int bkid;
	public int num;
	public int mylevel;
}
