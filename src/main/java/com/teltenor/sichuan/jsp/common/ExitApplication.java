package com.teltenor.sichuan.jsp.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的 Activity，退出程序时全部关闭。
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance(){
		if(instance==null){
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity){
		activityList.add(activity);
	}

	/**
	 * Finishes every added activity and resets the static state, so a new start runs
	 * auto-resume and the update check again.
	 */
	public void exit(){
		for(Activity activity:activityList){
			activity.finish();
		}
		activityList.clear();
		Constant.islogin = 0;
		Constant.version = null;
	}
}
