/*
 * Reads chapter pages from the MyWords table and decodes each page's info column with DesUtil
 * before returning it. Every query first calls Constant.setDB with the caller's database name and
 * then opens a readable database through the inherited Helper. The cursor and the database are
 * both closed before returning, so no state is kept between calls.
 */
package com.teltenor.sichuan.jsp.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MyWordDao extends Helper {

	/**
	 * 搜索语句
	 * 
	 * @param num
	 *            页数
	 * @param dbName
	 *            所在的数据库名称
	 */
	public MyWord searchById(int tid, int num, String dbName) {
		// Runs before getReadableDatabase on every call, so the database name is set before the
		// helper opens it.
		Constant.setDB(dbName);
		MyWord result = null;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query("MyWords", null, "tid=? and num=?",
				new String[] { "" + tid, "" + num }, null, null, "num");
		// If several rows match tid and num, each one overwrites result, so the last row in num
		// order is returned. With no match the method returns null.
		while (cursor.moveToNext()) {
			result = new MyWord();
			result.id = cursor.getInt(cursor.getColumnIndex("id"));
			result.info = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("info")), "CHANGEME");
			result.num = cursor.getInt(cursor.getColumnIndex("num"));
			result.tid = cursor.getInt(cursor.getColumnIndex("tid"));
		}
		cursor.close();
		db.close();
		return result;
	}
	
	

	/**
	 * //根据id来查询，有几页
	 * 
	 * @param tid
	 *            章 id
	 */
	public List<MyWord> searchById(int tid, String dbName) {
		Constant.setDB(dbName);
		// The list is empty rather than null when the chapter has no pages, and its rows are
		// sorted by num.
		List<MyWord> result = new ArrayList<MyWord>();
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query("MyWords", null, "tid=?",
				new String[] { "" + tid }, null, null, "num");
		while (cursor.moveToNext()) {
			MyWord wd = new MyWord();
			wd.id = cursor.getInt(cursor.getColumnIndex("id"));
			wd.info = DesUtil.Descode(
					cursor.getString(cursor.getColumnIndex("info")), "CHANGEME");
			wd.num = cursor.getInt(cursor.getColumnIndex("num"));
			wd.tid = cursor.getInt(cursor.getColumnIndex("tid"));
			result.add(wd);
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 一共有几页
	 */
	public int searchTotal(int tid, String dbName) {
		Constant.setDB(dbName);
		// count(*) always yields one row, so a chapter with no pages gives 0. The -1 remains only
		// if the cursor returns no row at all.
		int result = -1;
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cursor = db.query("MyWords", new String[]{"count(*) as total"}, "tid=?",
				new String[] { "" + tid }, null, null, "num");
		if (cursor.moveToNext()) {
			result = cursor.getInt(cursor.getColumnIndex("total"));
		}
		cursor.close();
		db.close();
		return result;
	}
}
