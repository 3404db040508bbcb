/*
 * Plain holder of int id, tid and num with a String info.
 */
package com.teltenor.sichuan.jsp.common;

public class MyWord {
	public int id;
	public int tid;
	public String info;
	public int num;
}
