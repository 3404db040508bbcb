/*
 * Returns the decoded title of one row picked by ordering on RANDOM() with a limit of 1, or null
 * when the table is empty; query errors propagate to the caller.
 */
package com.teltenor.sichuan.jsp.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 名句
 */
public class MyFamousDao extends Helper {
	
	public String search(){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		SQLiteDatabase db = super.getReadableDatabase();
		String t = null;
		Cursor cs = db.query("MyFamous", null, null, null, null, null, "RANDOM()", "1");
		while(cs.moveToNext()){
			t = DesUtil.Descode(cs.getString(cs.getColumnIndex("title")),"w+7v_i4s");
		}
		cs.close();
		db.close();
		return t;
	}

}
