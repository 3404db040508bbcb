package com.teltenor.sichuan.jsp.common;

/**
 * 书库中的一本书，name 为 Descode 之后的书名。
 */
public class Book {
	public int id;
	public String name;
}
