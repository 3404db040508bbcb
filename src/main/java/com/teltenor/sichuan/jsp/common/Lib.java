/*
 * Plain record for one Libs row: oName keeps the stored name, name its decoded text, and dbico the
 * stored text split on '-'.
 */
package com.teltenor.sichuan.jsp.common;

public class Lib {	
	public int	id;
	public String name;
	public int num;
	public int mylevel;
	public String [] dbico;
	public String ico;
	public String db;
	public int dbversion;
	public int isready;
	public String oName;
	public int otype;
	public int btype;
	public String rtime;
	public String utime;
	public int cversion;
	public int isdown;
}
