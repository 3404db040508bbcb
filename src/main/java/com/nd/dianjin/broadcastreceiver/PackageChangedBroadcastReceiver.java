/*
 * Handles a package broadcast by taking the package name from the intent's data uri and looking
 * for that package's launcher activities. For each match it finds the download bean by package
 * name. If the bean's id equals OfferAppAdapter.lastAppId, it queues an install report. If the
 * bean is still marked downloaded-not-installed, it drops the bean from the list and deletes the
 * downloaded file. The reward runs in two server steps: InstallCompleteListener queues
 * EarnMoneyTask when the report succeeds, and EarnMoneyListener launches the app on success. Both
 * steps send results to the static listener.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.EarnMoneyTask;
import com.nd.dianjin.other.FileUtils;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.RequestQueue;
import com.nd.dianjin.other.InstallReportTask;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

/**
 * 处理安装完成后，删除安装包，并启动应用的功能
 *
 */
public class PackageChangedBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so a listener set once through setListener is seen by every receiver instance and by
	 * both inner listeners; when it is null, no callback is made.
	 */
	private static AppActivatedListener listener;
	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		// For a uri such as "package:com.example.app" this yields "com.example.app".
		String packageName = data.getSchemeSpecificPart();
		onPackageAdded(context, packageName);
	}
	
	public static void setListener(AppActivatedListener l) {
		listener = l;
	}
	

	public void onPackageAdded(Context context,String packagename) {
		Logger.info("PackagedChangedBroadcastReceiver", "runApplication执行--packagename=" + packagename +"----");
		PackageManager manager = context.getPackageManager();
		try {
			// A package with no launcher activity gets neither reward nor cleanup; one with
			// several launcher activities runs the body once for each, each time with that
			// activity's name.
			Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    List<ResolveInfo> apps = manager.queryIntentActivities(launcherIntent, 0);
		    for(ResolveInfo ri : apps) {
		    	if(packagename.equals(ri.activityInfo.applicationInfo.packageName) ) {
		    		String activityName = ri.activityInfo.name; 
				    AppInfo appBean= DownloadListManager.getInstance().getDownloadBeanByPackageName(packagename);
				    // Only the app whose id matches OfferAppAdapter.lastAppId is reported for a
				    // reward.
				    if (appBean != null && appBean.getId() == OfferAppAdapter.lastAppId) {
				    	rewardForInstall(context, packagename, activityName, appBean);
				    }  
				    // Cleanup does not depend on the reward branch and runs right after the
				    // request is queued.
				    if (appBean!= null && appBean.getAppInstallState() == AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
				    	DownloadListManager.getInstance().removeDownloadBean(appBean);
				    	DownloadListManager.getInstance().save();
				    	FileUtils.deleteFile(context, appBean.getDownloadUrl());
				    }			
		    	}
		   }
		} catch(Exception e) {
			Logger.e("PackagedChangedBroadcastReceiver", "自动打开失败");
		 }
		
	}

	private void rewardForInstall(Context context, String packagename, String activityName, AppInfo appBean) {
		Logger.debug("PackagedChangedBroadcastReceiver", "earnMMoney方法执行");
		    // This is the first of two server steps; the listener carries the context, package,
		    // activity and bean forward to the second.
		    RequestQueue.add(new InstallReportTask(new InstallCompleteListener(context, packagename, activityName, appBean)));

	}

	private void launchActivity(Context context, String packagename,
			String activityName) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN,null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(new ComponentName(packagename, activityName));
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch starts from a receiver's Context,
        // not from an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);  
	}
	
	/**
	 * Handles the second step's response; only success launches the app, and response codes not
	 * listed produce no toast and no callback.
	 */
	class EarnMoneyListener extends WebServiceListener {

		private Context context;
		String packageName;
		String activityName;
		AppInfo bean;
		
		public EarnMoneyListener(Context context, String packageName, String activityName, AppInfo bean) {
			this.context = context;
			this.packageName = packageName;
			this.activityName = activityName;
			this.bean = bean;
		}
	
		@Override
		public void onResponse(int responseCode, Object response) {
			// The response object must be an Integer or the cast throws; onEarnResponse does not
			// read it.
			onEarnResponse(responseCode, (Integer)response);
		}
		

		public void onEarnResponse(int responseCode , Integer response) {
			Logger.info("PackagedChangedBroadcastReceiver", "EarnMoneyServiceListener#onResponse called,response code:" + responseCode);
			
			switch (responseCode) {
			
			// On success the activation time is recorded, the listener receives the bean's money,
			// and then the app's launcher activity is started.
			case DianJinPlatform.DIANJIN_SUCCESS: {
				
				// 成功激活
				Toast.makeText(context, "获取奖励成功", Toast.LENGTH_SHORT).show();
				
				// 记录本地安装记录
				bean.setActivationTime((AppManager.getLastModifiedTime(context, packageName)));
				
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_SUCESS, bean.getMoney()); 
				}
				
				launchActivity(context, packageName, activityName);
				break;
			} 
			
			// 服务器给出提示，用户已经安装过同一应用
			case 4000: {
				
                    Toast.makeText(context, "本手机已安装过该应用，不再奖励！", Toast.LENGTH_SHORT).show();
				    
				    // 记录本地安装记录
				    bean.setActivationTime((AppManager.getLastModifiedTime(context, packageName)));
				
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0.0f);
				}

				break;
			}
			
			case 4004: {
				Toast.makeText(context, "该应用已下架，请刷新广告墙！", Toast.LENGTH_SHORT).show();
				
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0.0f);
				}
				
				break;
			}
			
			case 4001: {
				Toast.makeText(context, "由于网络原因，程序激活失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
				
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0.0f);
				}			
				
				break;
			    }
			}
			
		}
		
	}
	
	/**
	 * Handles the first step's response: success queues EarnMoneyTask, and every other code shows
	 * a toast and reports APP_ACTIVATED_ERROR.
	 */
	class InstallCompleteListener extends WebServiceListener {
		private Context context;
		String packageName;
		String activityName;
		AppInfo bean;
		
		public InstallCompleteListener(Context context, String packageName, String activityName, AppInfo bean) {
			this.context = context;
			this.packageName = packageName;
			this.activityName = activityName;
			this.bean = bean;
		}
		
		@Override
		public void onResponse(int responseCode, Object response) {
			onInstallResponse(responseCode, (Integer)response);
		}
		
		public void onInstallResponse(int responseCode , Integer response) {
			Logger.info("PackagedChangedBroadcastReceiver", "InstallCompleteListener#onResponse called,response code is:" + responseCode);
			
			switch (responseCode) {
			case DianJinPlatform.DIANJIN_SUCCESS:
				// 成功元信息提交～开始真正地向用户账号充值 :earn money 操作
				RequestQueue.add(new EarnMoneyTask(new EarnMoneyListener(context, packageName, activityName, bean)));
				break;
			case 3000: {
				// 与服务器通信后，服务器返回已安装过该应用，显示toast
				Toast.makeText(context, "本手机已安装过该应用，不再奖励！", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0.0f);
				}

				break;
			}
			
			case 3001: {
				Toast.makeText(context, "由于网络原因，程序激活失败，请检查网络连接！", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0.0f);
				}
				
				break;
			}
			
			// Any other code, besides the 3000 and 3001 handled above, gets the generic
			// activation-failed toast.
			default: {
				Toast.makeText(context, "应用激活失败", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onAppActivatedResponse(DianJinPlatform.APP_ACTIVATED_ERROR, 0.0f);
				}
			}
		}
	}
}
}
