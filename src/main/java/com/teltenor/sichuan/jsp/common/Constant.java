/*
 * Shared static settings and helpers: paths, the selected database, saved reading state and
 * preferences, and the update and welcome downloads. initial must run first: DB_PATH and
 * LOCAL_CONTENT stay null until then, and every path built from them depends on it. setRS and
 * setDB choose the database Helper opens next. upDate fills version and adds server libraries
 * through LibDao.
 */
package com.teltenor.sichuan.jsp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings.Secure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Constant {

	/** 内容服务器 */
	public static String HOST = "https://files.example";

	/** 数据库所在目录，取自应用的 Context */
	public static String DB_PATH;

	/** 主数据库 (Libs, IsOpens, MyFamous) 的文件名 */
	public static String DB_R = "ijsp.db";

	/** 下载的网页内容所在目录，以 / 结尾 */
	public static String LOCAL_CONTENT;

	/** 屏幕宽度 */
	public static int WIDTH;

	/** 0: 本次启动还未进入书架 */
	public static int islogin = 0;

	/** 服务器上的软件版本，upDate 之后才有 */
	public static SoftVersion version;

	/** DAO 打开的数据库，由 setRS / setDB 选定 */
	static String dbPath;

	/**
	 * One preferences file holds the auto-resume flag, the last reading position and the
	 * registration code.
	 */
	private static final String PREFS = "jsp_setting";

	public static void initial(Context context){
		// getParent gives the directory holding the main database; library databases and icons are
		// placed there too.
		DB_PATH = context.getDatabasePath(DB_R).getParent();
		LOCAL_CONTENT = context.getFilesDir().getPath() + "/";
		WIDTH = context.getResources().getDisplayMetrics().widthPixels;
		// The directory may not exist before any database has been opened, and copying into it
		// would fail.
		new File(DB_PATH).mkdirs();
	}

	/** 选定一个完整路径的数据库 */
	public static void setRS(String path){
		dbPath = path;
	}

	/** 选定 DB_PATH 下的书库数据库 */
	public static void setDB(String dbName){
		// E.g. dbName lib1.db selects DB_PATH + "/lib1.db".
		dbPath = DB_PATH + "/" + dbName;
	}

	/**
	 * Puts the bundled main database in place on first run.
	 */
	public static void initialDB(Context context) throws IOException{
		// Calls initial itself, so this can be the first call at startup.
		initial(context);
		File f = new File(DB_PATH + "/" + DB_R);
		// An existing file is never overwritten, so changes to the database survive restarts; copy
		// errors reach the caller.
		if(!f.exists()){
			copyAsset(context, DB_R, f);
		}
	}

	/**
	 * Puts a bundled library database in place. A library that is not bundled is left alone.
	 */
	public static void initiallib(Context context, String dbName){
		initialFile(context, dbName);
	}

	/** 书库图标 */
	public static void initialIco(Context context, String ico){
		initialFile(context, ico);
	}

	private static void initialFile(Context context, String name){
		File f = new File(DB_PATH + "/" + name);
		if(!f.exists()){
			try{
				copyAsset(context, name, f);
			}catch(IOException e){
				// Removes a half-written copy so the next call tries again. When the asset is
				// absent the open fails before the file is created.
				f.delete();
			}
		}
	}

	private static void copyAsset(Context context, String name, File f) throws IOException{
		// The asset is opened before the target file is created.
		InputStream is = context.getAssets().open(name);
		FileOutputStream fos = new FileOutputStream(f);
		byte[] buffer = new byte[1024];
		int len;
		// Copied in 1 KB chunks until read returns -1.
		while((len = is.read(buffer)) != -1){
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
	}

	/** 书库图标，放在 DB_PATH 下；没有时为 null */
	public static Bitmap createMap(Context context, String ico){
		// decodeFile gives null for a missing or undecodable file.
		return BitmapFactory.decodeFile(DB_PATH + "/" + ico);
	}

	public static String getVersionName(Context context) throws NameNotFoundException{
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** 1: 打开时自动进入上次阅读的页 */
	public static int getIsR(Context context){
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("isr", 0);
	}

	public static void setIsR(Context context, int isr){
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("isr", isr).commit();
	}

	/** 上次阅读的位置；id 为 0 表示没有 */
	public static Setting getSetting(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// isr is read here, but setSetting never writes it; only setIsR stores it. Missing keys
		// give 0 or null.
		return new Setting(sp.getInt("isr", 0), sp.getInt("id", 0), sp.getString("title", null),
				sp.getInt("level", 0), sp.getInt("num", 0), sp.getString("dbName", null));
	}

	public static void setSetting(Context context, Setting set){
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("id", set.id)
				.putString("title", set.title).putInt("level", set.level)
				.putInt("num", set.num).putString("dbName", set.dbName).commit();
	}

	/**
	 * 是否已注册：保存的注册码须等于本机的 MD5。
	 */
	public static boolean isUp(Context context){
		String code = context.getSharedPreferences(PREFS, 0).getString("upcode", null);
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		// When nothing was saved, code is null and the result is false without computing the hash.
		return code != null && code.equals(DesUtil.MD5(context.getPackageName() + androidId));
	}

	/**
	 * 升级：读取服务器上的软件版本和书库列表，新的书库加入 Libs。失败时什么也不做。
	 */
	public static void upDate(){
		try{
			// Both downloads share one try block, so an error in the version step also skips the
			// library list.
			ResResult res = new ResResult(HOST + "/isoft/version.json");
			if(res.isSuccessful()){
				JSONObject js = new JSONObject(res.getData());
				SoftVersion v = new SoftVersion();
				v.version = js.getString("version");
				v.upUrl = js.getString("upUrl");
				v.upContent = js.getString("upContent");
				// Assigned only after all three fields parse, so a partial answer leaves the
				// previous version in place.
				version = v;
			}
			res = new ResResult(HOST + "/isoft/libs.json");
			if(res.isSuccessful()){
				JSONArray libs = new JSONArray(res.getData());
				LibDao dao = new LibDao();
				for(int i = 0; i < libs.length(); i++){
					JSONObject js = libs.getJSONObject(i);
					Lib lib = new Lib();
					lib.name = js.getString("name");
					// oName starts equal to the name the server sent.
					lib.oName = lib.name;
					lib.num = js.getInt("num");
					lib.mylevel = js.getInt("mylevel");
					lib.ico = js.getString("ico");
					lib.db = js.getString("db");
					lib.isready = js.getInt("isready");
					lib.otype = js.getInt("otype");
					lib.btype = js.getInt("btype");
					lib.isdown = js.getInt("isdown");
					lib.rtime = js.getString("rtime");
					lib.utime = js.getString("utime");
					lib.cversion = js.getInt("cversion");
					lib.dbversion = js.getInt("dbversion");
					// Libraries added before a failing entry stay added; the remaining entries are
					// skipped.
					dao.add(lib);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 欢迎信息：本地没有时先从服务器下载。没有时为 null。
	 */
	public static String getWelcome(Context context){
		File f = new File(LOCAL_CONTENT + "welcome.html");
		if(!f.exists()){
			// Runs on the calling thread. The file is checked again once run returns, so the
			// result is null if it still is not there.
			new WebInit("welcome.html").run();
		}
		if(!f.exists()){
			return null;
		}
		try{
			FileInputStream fis = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while((len = fis.read(buffer)) != -1){
				bos.write(buffer, 0, len);
			}
			fis.close();
			// The file is decoded as UTF-8.
			return bos.toString("UTF-8");
		}catch(IOException e){
			return null;
		}
	}

	/** 删除本地的欢迎信息，下次重新下载 */
	public static void clearWeb(){
		new File(LOCAL_CONTENT + "welcome.html").delete();
	}
}
