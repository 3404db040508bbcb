/*
 * Plain record of a MyFamous row; MyFamousDao reads only the title.
 */
package com.teltenor.sichuan.jsp.common;

/**
 * 名句
 */
public class MyFamous {

	public int id;
	public String title;
	public int bkid;
	public int num;

}
