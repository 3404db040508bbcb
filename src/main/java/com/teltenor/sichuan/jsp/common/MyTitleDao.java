/*
 * Reads the MyTitles table of a named database. Each method first passes the name to
 * Constant.setDB, then opens the database through Helper, queries, decodes title with
 * DesUtil.Descode and closes the cursor and database. No method catches exceptions, so a failed
 * query reaches the caller.
 */
package com.teltenor.sichuan.jsp.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MyTitleDao extends Helper{
	
	/**
	 * All titles ordered by num; an empty table gives an empty list, not null.
	 */
	public List<MyTitle> searchAll(String db_name){
		Constant.setDB(db_name);
		List<MyTitle> titles = new ArrayList<MyTitle>();
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cs = db.query("MyTitles", null, null, null, null, null, "num");
		while(cs.moveToNext()){
			MyTitle ms = new MyTitle();
			ms.id = cs.getInt(cs.getColumnIndex("id"));
			ms.title = DesUtil.Descode(cs.getString(cs.getColumnIndex("title")),"w+7v_i4s");
			ms.bkid = cs.getInt(cs.getColumnIndex("bkid"));
			ms.num = cs.getInt(cs.getColumnIndex("num"));
			ms.mylevel = cs.getInt(cs.getColumnIndex("mylevel"));
			titles.add(ms);
		}
		cs.close();
		db.close();
		return titles;
	}
	
	public int searchTotalByBid(int bid,String dbName){
		Constant.setDB(dbName);
		int t = -1;
		SQLiteDatabase db = super.getReadableDatabase();
		// count(*) always yields one row, so a search with no match gives 0; the -1 start value
		// survives only if the cursor is empty.
		Cursor cs = db.query("MyTitles", new String[]{"count(*) as total"}, "bkid=?", new String[]{bid+""}, null, null, null);
		while(cs.moveToNext()){
			t = cs.getInt(cs.getColumnIndex("total"));
		}
		cs.close();
		db.close();
		return t;
	}
	
	/**
	 * Same rows as searchAll, limited to the given bkid and still ordered by num.
	 */
	public List<MyTitle> searchAllByBid(int bid,String dbName){
		Constant.setDB(dbName);
		List<MyTitle> titles = new ArrayList<MyTitle>();
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cs = db.query("MyTitles", null, "bkid=?", new String[]{bid+""}, null, null, "num");
		while(cs.moveToNext()){
			MyTitle ms = new MyTitle();
			ms.id = cs.getInt(cs.getColumnIndex("id"));
			ms.title = DesUtil.Descode(cs.getString(cs.getColumnIndex("title")),"w+7v_i4s");
			ms.bkid = cs.getInt(cs.getColumnIndex("bkid"));
			ms.num = cs.getInt(cs.getColumnIndex("num"));
			ms.mylevel = cs.getInt(cs.getColumnIndex("mylevel"));
			titles.add(ms);
		}
		cs.close();
		db.close();
		return titles;
	}
	
	/**
	 * No match returns a blank MyTitle with id 0 and a null title rather than null; on duplicate
	 * ids the last row read wins.
	 */
	public MyTitle searchAll(int id,String dbName){
		Constant.setDB(dbName);
		MyTitle ms = new MyTitle();
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cs = db.query("MyTitles", null, "id=?", new String[]{id+""}, null, null, null);
		while(cs.moveToNext()){
			ms.id = cs.getInt(cs.getColumnIndex("id"));
			ms.title = DesUtil.Descode(cs.getString(cs.getColumnIndex("title")),"w+7v_i4s");
			ms.bkid = cs.getInt(cs.getColumnIndex("bkid"));
			ms.num = cs.getInt(cs.getColumnIndex("num"));
			ms.mylevel = cs.getInt(cs.getColumnIndex("mylevel"));
		}
		cs.close();
		db.close();
		return ms;
	}


}
