/*
 * Plain holder for one reading record: bookmark flag, chapter id, title, level, current page and
 * database name.
 */
package com.teltenor.sichuan.jsp.common;

public class Setting {
	public int isr;//是否有 书签
	public int id;//书的id号
	public String title;//目录栏名称
	public int level;//目录级别
	public int num;
	public String dbName;//所在的 数据库名称
	
	public Setting(int isread,int id,String title,int level,int current,String dbName){
		this.isr = isread;
		this.id=id;
		this.title = title;
		this.level = level;
		// The current page passed in is stored as num.
		this.num=current;
		this.dbName = dbName;
	}
	
	public Setting(){}
}
