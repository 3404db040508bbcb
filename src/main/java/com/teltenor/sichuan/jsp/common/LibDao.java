/*
 * Reads and writes the Libs table. Each method hands the DB_PATH/DB_R path to Constant.setRS,
 * opens the database through Helper and closes it after a successful query; most catch every
 * exception and return false, 0 or null instead. Stored names stay encoded: lookups match the raw
 * name column, while the search methods also decode it into Lib.name. add inserts new entries or
 * rewrites changed ones and calls Constant.clearWeb after a write, and searchLibItems regroups
 * searchAll's rows, ordered by num, into groups of three.
 */
package com.teltenor.sichuan.jsp.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LibDao extends Helper{
	
	/**
	 * True as soon as one row has isready 0. Unlike its neighbors it has no try, so a query
	 * failure propagates to the caller.
	 */
	public boolean noReady(){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		SQLiteDatabase db = super.getReadableDatabase();
		Cursor cs = db.query("Libs", null, "isready=?", new String[]{"0"}, null, null, null);
		boolean flag = false;
		while(cs.moveToNext()){
			flag = true;
			break;
		}
		cs.close();
		db.close();
		return flag;
	}
	
	/**
	 * Matches the stored, still encoded name column, so callers pass the raw value; a failure
	 * reads as not found.
	 */
	public boolean isExists(String oname){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		boolean flag = false;
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "name=?", new String[]{oname}, null, null, null);
			while(cs.moveToNext()){
				flag = true;
				break;
			}
			cs.close();
			db.close();
		}catch(Exception e){
		}
		return flag;
	}
	
	public boolean isDown(String oname){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		boolean flag = false;
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "isdown = 1 and name=?", new String[]{oname}, null, null, null);
			while(cs.moveToNext()){
				flag = true;
				break;
			}
			cs.close();
			db.close();
		}catch(Exception e){
		}
		return flag;
	}
	
	/**
	 * True when the row for this name has dbversion equal to cversion; a missing row or an error
	 * gives false.
	 */
	public boolean isUpdate(String oname){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		boolean flag = false;
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "dbversion = cversion and name=?", new String[]{oname}, null, null, null);
			while(cs.moveToNext()){
				flag = true;
				break;
			}
			cs.close();
			db.close();
		}catch(Exception e){
		}
		return flag;
	}
	
	/**
	 * Writes back only dbversion, isready and isdown, matching on oName, and returns true only
	 * when at least one row changed.
	 */
	public boolean update(Lib lib){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		boolean flag = false;
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			ContentValues cv = new ContentValues();						
			cv.put("dbversion", lib.dbversion);
			cv.put("isready", lib.isready);
			cv.put("isdown", lib.isdown);
			long rows = db.update("Libs", cv, "name=?", new String[]{lib.oName});			
			db.close();
			if(rows>0){
				flag = true;
			}else{
				flag = false;
			}
		}catch(Exception e){
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Inserts, dbversion included, when no row has lib.name. Otherwise it updates the row found by
	 * oName only when its stored cversion differs, and leaves the stored dbversion as it is. For
	 * example, a stored cversion of 3 with an incoming 3 changes nothing and returns false, while
	 * an incoming 4 rewrites the row and returns true. Both writes call Constant.clearWeb.
	 */
	public boolean add(Lib lib){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		boolean flag = false;
		try{
			long rows = 0;
			SQLiteDatabase db = super.getReadableDatabase();
			ContentValues cv = new ContentValues();			
			cv.put("name", lib.name);
			cv.put("num", lib.num);
			cv.put("mylevel", lib.mylevel);
			// The ico string, not the dbico array, fills the dbico column; the readers split it on
			// '-'.
			cv.put("dbico", lib.ico);
			cv.put("db", lib.db);
			cv.put("isready", lib.isready);
			cv.put("otype", lib.otype);
			cv.put("btype", lib.btype);
			cv.put("isdown", lib.isdown);
			cv.put("rtime", lib.rtime);
			cv.put("utime", lib.utime);
			cv.put("cversion", lib.cversion);
			if(!this.isExists(lib.name)){
				cv.put("dbversion", lib.dbversion);
				rows = db.insert("Libs", null, cv);
				Constant.clearWeb();
			}else{
				// searchByName returns null on error and an empty Lib with cversion 0 when nothing
				// matches. A null result throws here, and add then returns false.
				Lib lb = this.searchByName(lib.oName);
				if(lb.cversion!=lib.cversion){
					rows = db.update("Libs", cv, "name=?", new String[]{lib.oName});
					Constant.clearWeb();
				}
			}
			db.close();
			if(rows>0){
				flag = true;
			}else{
				flag = false;
			}
		}catch(Exception e){
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Reads max(num) from one aggregate row; on an error the result stays 0.
	 */
	public int getMax(){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		int t = 0;
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", new String[] {"max(num) as num"}, null, null, null, null, null);
			while(cs.moveToNext()){
				t = cs.getInt(cs.getColumnIndex("num"));
			}
			cs.close();
			db.close();
		}catch(Exception e){
		}
		return t;
	}
	
	/**
	 * Returns the db column of the last isready 0 row the cursor yields, or null when there is
	 * none or on error.
	 */
	public String getById(int id){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		String db_name = null;
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "isready=?", new String[]{"0"}, null, null, null);
			while(cs.moveToNext()){
				db_name = cs.getString(cs.getColumnIndex("db"));
			}
			cs.close();
			db.close();
		}catch(Exception e){
		}
		return db_name;
	}
	
	/**
	 * Rows with isdown 0, filling only oName, decoded name, db and dbversion; any failure discards
	 * the list and returns null.
	 */
	public List<Lib> searchAllNoDown(){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		List<Lib> libs = new ArrayList<Lib>();
		try{
			Lib lb;
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "isdown=?", new String[]{"0"}, null, null, null);
			while(cs.moveToNext()){
				lb = new Lib();
				lb.oName = cs.getString(cs.getColumnIndex("name"));
				lb.name = DesUtil.Descode(cs.getString(cs.getColumnIndex("name")),"w+7v_i4s");
				lb.db = cs.getString(cs.getColumnIndex("db"));
				lb.dbversion = cs.getInt(cs.getColumnIndex("dbversion"));
				libs.add(lb);
			}
			cs.close();
			db.close();
		}catch(Exception e){
			libs = null;
		}
		return libs;
	}
	
	/**
	 * Fills only oName, dbico, db, dbversion and isdown, what update writes back. A NULL dbico
	 * throws, and then the whole result is null.
	 */
	public List<Lib> searchAllNo(){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		List<Lib> libs = new ArrayList<Lib>();
		try{
			Lib lb;
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "isready=?", new String[]{"0"}, null, null, null);
			while(cs.moveToNext()){
				lb = new Lib();
				lb.oName = cs.getString(cs.getColumnIndex("name"));
				lb.dbico = cs.getString(cs.getColumnIndex("dbico")).split("-");
				lb.db = cs.getString(cs.getColumnIndex("db"));
				lb.dbversion = cs.getInt(cs.getColumnIndex("dbversion"));
				lb.isdown = cs.getInt(cs.getColumnIndex("isdown"));
				libs.add(lb);
			}
			cs.close();
			db.close();
		}catch(Exception e){
			libs = null;
		}
		return libs;
	}
	
	/**
	 * Rows come ordered by num and each one overwrites lb, so with duplicate names the last one
	 * wins. No match gives an empty Lib with zero and null fields, not null, and an error such as
	 * a NULL dbico gives null.
	 */
	public Lib searchByName(String oname){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		Lib lb = new Lib();
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "name=?", new String[]{oname}, null, null, "num");
			while(cs.moveToNext()){				
				lb.id = cs.getInt(cs.getColumnIndex("id"));
				lb.oName = cs.getString(cs.getColumnIndex("name"));
				lb.name = DesUtil.Descode(cs.getString(cs.getColumnIndex("name")),"w+7v_i4s");
				lb.num = cs.getInt(cs.getColumnIndex("num"));
				lb.mylevel = cs.getInt(cs.getColumnIndex("mylevel"));
				lb.dbico = cs.getString(cs.getColumnIndex("dbico")).split("-");
				lb.db = cs.getString(cs.getColumnIndex("db"));
				lb.dbversion = cs.getInt(cs.getColumnIndex("dbversion"));
				lb.isready = cs.getInt(cs.getColumnIndex("isready"));
				lb.otype = cs.getInt(cs.getColumnIndex("otype"));
				lb.btype = cs.getInt(cs.getColumnIndex("btype"));
				lb.isdown = cs.getInt(cs.getColumnIndex("isdown"));
				lb.rtime = cs.getString(cs.getColumnIndex("rtime"));
				lb.utime = cs.getString(cs.getColumnIndex("utime"));
				lb.cversion = cs.getInt(cs.getColumnIndex("cversion"));
			}
			cs.close();
			db.close();
		}catch(Exception e){
			lb = null;
		}
		return lb;
	}
	
	/**
	 * Same as searchByName but matched on the db column.
	 */
	public Lib searchByDB(String db_name){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		Lib lb = new Lib();
		try{
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, "db=?", new String[]{db_name}, null, null, "num");
			while(cs.moveToNext()){				
				lb.id = cs.getInt(cs.getColumnIndex("id"));
				lb.oName = cs.getString(cs.getColumnIndex("name"));
				lb.name = DesUtil.Descode(cs.getString(cs.getColumnIndex("name")),"w+7v_i4s");
				lb.num = cs.getInt(cs.getColumnIndex("num"));
				lb.mylevel = cs.getInt(cs.getColumnIndex("mylevel"));
				lb.dbico = cs.getString(cs.getColumnIndex("dbico")).split("-");
				lb.db = cs.getString(cs.getColumnIndex("db"));
				lb.dbversion = cs.getInt(cs.getColumnIndex("dbversion"));
				lb.isready = cs.getInt(cs.getColumnIndex("isready"));
				lb.otype = cs.getInt(cs.getColumnIndex("otype"));
				lb.btype = cs.getInt(cs.getColumnIndex("btype"));
				lb.isdown = cs.getInt(cs.getColumnIndex("isdown"));
				lb.rtime = cs.getString(cs.getColumnIndex("rtime"));
				lb.utime = cs.getString(cs.getColumnIndex("utime"));
				lb.cversion = cs.getInt(cs.getColumnIndex("cversion"));
			}
			cs.close();
			db.close();
		}catch(Exception e){
			lb = null;
		}
		return lb;
	}

	/**
	 * Every row ordered by num with all fields filled; one bad row, such as a NULL dbico, makes
	 * the whole result null.
	 */
	public List<Lib> searchAll(){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		List<Lib> libs = new ArrayList<Lib>();
		try{
			Lib lb;
			SQLiteDatabase db = super.getReadableDatabase();
			Cursor cs = db.query("Libs", null, null, null, null, null, "num");
			while(cs.moveToNext()){
				lb = new Lib();
				lb.id = cs.getInt(cs.getColumnIndex("id"));
				lb.oName = cs.getString(cs.getColumnIndex("name"));
				lb.name = DesUtil.Descode(cs.getString(cs.getColumnIndex("name")),"w+7v_i4s");
				lb.num = cs.getInt(cs.getColumnIndex("num"));
				lb.mylevel = cs.getInt(cs.getColumnIndex("mylevel"));
				lb.dbico = cs.getString(cs.getColumnIndex("dbico")).split("-");
				lb.db = cs.getString(cs.getColumnIndex("db"));
				lb.dbversion = cs.getInt(cs.getColumnIndex("dbversion"));
				lb.isready = cs.getInt(cs.getColumnIndex("isready"));
				lb.otype = cs.getInt(cs.getColumnIndex("otype"));
				lb.btype = cs.getInt(cs.getColumnIndex("btype"));
				lb.isdown = cs.getInt(cs.getColumnIndex("isdown"));
				lb.rtime = cs.getString(cs.getColumnIndex("rtime"));
				lb.utime = cs.getString(cs.getColumnIndex("utime"));
				lb.cversion = cs.getInt(cs.getColumnIndex("cversion"));
				libs.add(lb);
			}
			cs.close();
			db.close();
		}catch(Exception e){
			libs = null;
		}
		return libs;
	}
	
	/**
	 * Packs searchAll's libs three per LibItem, leaving unused slots null, then pads with empty
	 * items to at least five. For example, 7 libs give items of 3, 3 and 1 plus two empty ones,
	 * and 16 libs give six items with no padding. A null from searchAll yields null.
	 */
	public List<LibItem> searchLibItems(){
		List<Lib> libs = searchAll();
		LibItem item = null;			
		List<LibItem> items = new ArrayList<LibItem>();		
		if(libs!=null){
			int j=0;
			for(Lib lib:libs){
				// j counts slots in the current item and returns to 0 only when a fresh item
				// starts, which also covers the very first lib.
				if(j % 3 == 0){					
					item = new LibItem();items.add(item);j=0;
				}
				item.libs[j] = lib;j++;
			}			
			while(items.size()<5){
				items.add(new LibItem());
			}
		}else{
			items = null;
		}
		return items;
	}

}
