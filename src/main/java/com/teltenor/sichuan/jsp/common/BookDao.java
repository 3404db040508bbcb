/*
 * Reads every row of the MyBooks table from a library database chosen by file name. Each name is
 * decrypted with DesUtil.Descode.
 */
package com.teltenor.sichuan.jsp.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 书库数据库中的书 (MyBooks 表)。
 */
public class BookDao extends Helper {

	/**
	 * Ordered by id. Any error gives null.
	 */
	public List<Book> searchAll(String dbName){
		// Points Constant.dbPath at this library under DB_PATH before Helper opens it, so later
		// DAOs open this database too.
		Constant.setDB(dbName);
		List<Book> books = new ArrayList<Book>();
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("MyBooks", null, null, null, null, null, "id");
			while(cs.moveToNext()){
				Book bk = new Book();
				bk.id = cs.getInt(cs.getColumnIndex("id"));
				bk.name = DesUtil.Descode(cs.getString(cs.getColumnIndex("name")),"w+7v_i4s");
				books.add(bk);
			}
			cs.close();
			db.close();
		}catch(Exception e){
			// Any failure, including a name that will not decrypt, discards the books already
			// read.
			books = null;
		}
		return books;
	}
}
