package com.teltenor.sichuan.jsp.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * DAO 基类：打开 Constant 当前指向的数据库（由 setRS / setDB 选定）。
 * 调用方负责关闭返回的连接。
 */
public class Helper {

	public SQLiteDatabase getReadableDatabase(){
		return getWritableDatabase();
	}

	public SQLiteDatabase getWritableDatabase(){
		return SQLiteDatabase.openDatabase(Constant.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
