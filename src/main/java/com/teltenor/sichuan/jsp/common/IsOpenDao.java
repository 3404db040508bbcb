/*
 * Records and checks paid unlocks tied to the phone. addOpen asks isOpen first, charges open.sc
 * through DianJinPlatform.consume, and calls add only on response code 0; add then inserts a row
 * and signals the Handler. Stored values are MD5 hashes of a fixed prefix, the database name and
 * the device id, SIM serial and subscriber id, so a row matches only on the same device and SIM.
 */
package com.teltenor.sichuan.jsp.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

public class IsOpenDao extends Helper {
	
	private Context context;
	
	public IsOpenDao(Context context){
		super();
		this.context = context;
	}
	
	/**
	 * open.sc must parse as a float or this throws before any charge. The insert runs later in the
	 * listener, not before addOpen returns.
	 */
	public void addOpen(final IsOpen open, final String dbName,final Handler hd){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		if(!isOpen(open.id, dbName)){
			DianJinPlatform.consume(context,Float.parseFloat(open.sc), new WebServiceListener<Integer>() {
				@Override
				public void onResponse(int arg0, Integer arg1) {
					if(arg0==0){
						add(open, dbName,hd);
					}
				}
			});
		}
	}
	
	
	public void add(IsOpen open, String dbName,Handler hd){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		SQLiteDatabase db = super.getWritableDatabase();
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ContentValues cv = new ContentValues();			
		cv.put("bid", DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.jsp.ebook"+dbName+teleManager.getDeviceId()+teleManager.getSimSerialNumber()+teleManager.getSubscriberId()+open.bid));
		cv.put("sd", DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.jsp.ebook"+dbName+teleManager.getDeviceId()+teleManager.getSimSerialNumber()+teleManager.getSubscriberId()+teleManager.getDeviceId()+open.sc));
		db.insert("IsOpens", null, cv);
		db.close();
		if(hd!=null){
			hd.sendEmptyMessage(1);
		}
	}
	
	public boolean isOpen(int id,String dbName){
		Constant.setRS(Constant.DB_PATH+"/"+Constant.DB_R);
		SQLiteDatabase db = super.getReadableDatabase();
		boolean flag = false;
		Cursor cs = null;
		try{
			TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// The bid hash uses the id argument with the recipe add uses for open.bid. One
			// matching row is enough to return true, and an exception returns false.
			cs = db.query("IsOpens", null, "bid=?",new String[]{DesUtil.MD5("xh1bc+n2.acom.chengdu.sichuan.jsp.ebook"+dbName+teleManager.getDeviceId()+teleManager.getSimSerialNumber()+teleManager.getSubscriberId()+id)}, null, null, null);
			while(cs.moveToNext()){
				flag = true;
				break;
			}
			return flag;
		}catch(Exception e){
			return false;
		}finally{
			if(cs!=null)cs.close();
			db.close();
		}
	}

}
