/*
 * Receives download-progress broadcasts, turns each into an update of the shared download state,
 * and then redraws the views that callers registered. handleIntent checks the action and url, then
 * picks a per-event handler from the int "type" extra. Most handlers change the AppInfo state in
 * DownloadListManager and the static DownloadHelper.isDownloading and currentDownloadUrl, then
 * call refreshViews or updateProgress. Both of those read the url that registerView stored in each
 * view's ViewTag. The Context used by the handlers is the one saved by the latest onReceive.
 */
package com.nd.dianjin.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.dianjin.activity.ActionBar;
import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.other.AppConfig;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppManager;
import com.nd.dianjin.other.DownloadHelper;
import com.nd.dianjin.other.DownloadListManager;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.ViewTag;
import com.nd.dianjin.ui.widget.CustomProgressBar;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.ArrayList;

/**
 * 这个广播接收器主要负责接收来自DownloadService的任务回调消息，并对其进行UI元素
 * 的更新。使用时，注意几点：
 *     1、该类又是一个单例，使用它时通过DownloadReceiver.getInstance() 获得实例引用；
 *     2、向该类注册BroadCast时，需要增加一个IntentFilter,addAction(DownloadReceiver.actionFilter)
 *        就可以了，使用动态注册的方式；
 *     3、使用注册UI元素方法时（增删改查同理），请记得删除，否则会导致过度引用和内存泄漏。
 *     4、注册与删除时，记得处理多线程改变views操作的同步问题。
 */
public class DownloadReceiver extends BroadcastReceiver {
	
    //注册广播接收器的action过滤器
	public static String actionFilter = "com.nd.dianjin.appdownload.DownloadHandleRecevier";
	
	//需要在有消息时更新的UI元素
	private ArrayList<View> views = new ArrayList<View>();
	
	//监听开关，可由用户设置（onReceive中并不读取）
	private static boolean suppressed = false;
	
	/**
	 * Created lazily under the class lock in getInstance; the private constructor keeps other code
	 * from making a second instance.
	 */
	private static DownloadReceiver instance;
	/**
	 * Holds the Context from the most recent onReceive and is null until the first broadcast
	 * arrives; the handlers pass it to InstallHelper, AppManager and Toast.
	 */
	private Context context;
	
	public static synchronized DownloadReceiver getInstance() {
		if (instance == null) {
			instance = new DownloadReceiver();
		}
		return instance;
	}
	
	private DownloadReceiver() { }
	
	/**
	 * 设置监听开关
	 * @param suppressed
	 */
	public void setSuppressed(boolean suppressed) {
		DownloadReceiver.suppressed = suppressed;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before dispatch because refreshViews and the task handlers take no Context
		// parameter.
		this.context = context;
		handleIntent(context, intent);
	}

	/**
	 * 增加一个view
	 * 
	 * @param v
	 */
	public void registerView(View v, String url, String owner) {
		if (v == null) {
			throw new NullPointerException("view is " + v);
		}
		
		// A view that is already registered keeps its first tag, so the url and owner passed in
		// this later call are dropped.
		if (views.contains(v)) {
			// 已包含的就不再添加
			return;
		} 
		
		// Any tag set earlier on the view is replaced; refreshViews and updateProgress read its
		// url, and unregisterViewsByOwner reads its owner.
		ViewTag viewTag = new ViewTag();
		// With a null or empty url the tag's url stays unset.
		if (!TextUtils.isEmpty(url)) {
			viewTag.setUrl(url);
		}

		viewTag.setOwner(owner);
		v.setTag(viewTag);
		views.add(v);
	}
	
	/**
	 * 注销标签中owner为空或与参数相同的view
	 * 
	 * @param owner
	 */
	public void unregisterViewsByOwner(String owner) {
		// Matches are collected first and removed afterwards, because removing from views during
		// the for-each loop would throw ConcurrentModificationException.
		ArrayList<View> preRemoveViews = new ArrayList<View>();
		for (View v : views) {
			String viewOwner = ((ViewTag)v.getTag()).getOwner();
			// A view with no owner is removed on every call, whatever owner is given; passing null
			// removes only the views whose owner is null.
			if (viewOwner == null || viewOwner.equals(owner))
			preRemoveViews.add(v);
		}
		views.removeAll(preRemoveViews);
	}
	
	/**
	 * 刷新UI元素
	 */
	private void refreshViews() {
		for (View v : views) {
			// ExpandableListView is tested before ListView because it is a subclass of ListView
			// and would otherwise take the ListView branch.
			if (v instanceof ExpandableListView) {
				ExpandableListView list = (ExpandableListView) v;
				BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) list.getExpandableListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (v instanceof ListView) {
				
				// Pull-to-refresh is off while DownloadHelper.isDownloading is true and comes back
				// on once a handler clears the flag.
				if (v instanceof XListView) {
					((XListView)v).setPullRefreshEnable(!DownloadHelper.isDownloading);
				}
				ListView list = (ListView) v;
				ListAdapter adapter = list.getAdapter();
				if (adapter != null) {
					// A list with header or footer views returns a HeaderViewListAdapter wrapper,
					// so the notification goes to the adapter inside it.
					if (adapter instanceof HeaderViewListAdapter) {
						BaseAdapter bAdapter = (BaseAdapter) ((HeaderViewListAdapter)adapter).getWrappedAdapter();
						bAdapter.notifyDataSetChanged();
					} else {
						((BaseAdapter)adapter).notifyDataSetChanged();
					}
				}
			} else if (v instanceof ActionBar) {
				// The refresh runs before findAppInfo looks up the view's tag url; if no bean
				// matches, the view is left as it was.
				InstallHelper.refresh(context);
				
				AppInfo downloadBean = InstallHelper.findAppInfo(((ViewTag)v.getTag()).getUrl());
				if(downloadBean != null)
				    ((ActionBar)v).bindState(downloadBean);
				
			} else if (v instanceof BannerView) {
				BannerView bannerView = (BannerView)v;
				
				InstallHelper.refresh(context);
				AppInfo downloadBean = InstallHelper.findAppInfo(((ViewTag)v.getTag()).getUrl());
				if (downloadBean != null)
				bannerView.setupDownloadInfo(downloadBean);
			}
		}
	}

	/**
	 * 清除一个view
	 * 
	 * @param v
	 */
	public void unregisterView(View v) {
		views.remove(v);
	}
	
	/**
	 * 更新进度条
	 * 
	 * @param url
	 * @param progress
	 */
	private void updateProgress(String url,float progress) {
		// Only DownloadBar and CustomProgressBar views whose tag url equals the given url receive
		// the value, so a progress tick skips the full refreshViews pass.
		for (View v : views) {
			String currentUrl = ((ViewTag)v.getTag()).getUrl();
			if ((v instanceof DownloadBar) && currentUrl.equals(url)) {
				((DownloadBar) v).setProgress(progress);
			}  else if((v instanceof CustomProgressBar) && currentUrl.equals(url)) {
				((CustomProgressBar)v).setProgress(progress);
			}
		}
	}
	
	public void onTaskAdded(String url, boolean isWaiting) {
		Logger.debug("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
		// The url becomes current even for a waiting task; in that case the bean is not changed or
		// added to the list, but the views are still refreshed.
		DownloadHelper.currentDownloadUrl = url;
		// The lookup goes through InstallHelper, not DownloadListManager, because the bean only
		// joins the download list below.
		AppInfo bean = InstallHelper.findAppInfo(url);
		
		if (bean != null && !isWaiting) {
			bean.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOADING);
			DownloadHelper.isDownloading = true;
			DownloadListManager.getInstance().addDownloadBean(bean);
		} else {
			Logger.e("DownloadReceiver", "bean is null while onTaskAdded called.And the url is:" + url);
		}
		this.refreshViews();
	}
	
	public void onTaskCompleted(String url, long fileSize) {
		DownloadHelper.currentDownloadUrl = "";
		
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(url);
		
		// The state check turns a repeated completion for the same url into a no-op: no second
		// save, refresh or install prompt.
		if (bean != null && bean.getAppInstallState() != AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL) {
			bean.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL);
			bean.setProgress(100.0F);
			DownloadListManager.getInstance().save();
			DownloadHelper.isDownloading = false;
			refreshViews();
		    AppManager.installApk(this.context, url);
		}
	}
	
	public void onTaskProgress(String url, String progress) {
		
		DownloadHelper.currentDownloadUrl = url;
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(url);
		
		if ( bean!= null ) {
		// For example, the string "42.5" sets 42.5f; a null progress string makes Float.parseFloat
		// throw.
		bean.setProgress(Float.parseFloat(progress));
		}
		
	    this.updateProgress(url, Float.parseFloat(progress));
	}
	
	public void onTaskPause(String url, String progress) {
		
		// Both flags are cleared before the bean changes, and the list is saved even when no bean
		// matches the url.
		DownloadHelper.isDownloading = false;
		DownloadHelper.currentDownloadUrl = "";
		Logger.debug("isDownLoading", "onTaskPause方法中被设为false   真实值为" + DownloadHelper.isDownloading);
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(url);
		
		if (bean != null) {
		bean.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOAD_PAUSE);
		bean.setProgress(Float.parseFloat(progress));
		}
		DownloadListManager.getInstance().save();
		InstallHelper.refresh(context);
		refreshViews();
	}
	
	public void onTaskContinue(String url, boolean isWaiting) {
		
		// Both flags are set whether or not a bean exists for the url; only the bean's state
		// change depends on the lookup.
		DownloadHelper.isDownloading = true;
		DownloadHelper.currentDownloadUrl = url;
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(url);
		
		if (bean != null) {
			bean.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOADING);
			InstallHelper.refresh(context);
		}
		
		refreshViews();
	}
	
	public void onTaskError(String url, int errorCode) {
		// Only code 1 shows the storage-full toast; any other code ends with just the log line in
		// handleIntent.
		if (errorCode == 1) {
              Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
	    }
	}
	
	public void onTaskDeleted(String url) {
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			bean.setAppInstallState(AppConfig.AppStatus.APP_NOT_INSTALLED);
			bean.setProgress(0.0F);
			DownloadListManager.getInstance().removeDownloadBean(bean);
			DownloadListManager.getInstance().save();
		}
		
		// Deleting a task that is not the current one leaves isDownloading as it is.
		if (DownloadHelper.currentDownloadUrl.equals(url)) {
			DownloadHelper.isDownloading = false;
			Logger.debug("isDownLoading", "onTaskDelete方法中被设为false   真实值为" + DownloadHelper.isDownloading);
		}
		
		InstallHelper.refresh(context);
		refreshViews();
	}
	
	/**
	 * Unlike onTaskCompleted, this saves and starts the install every time, even when the bean is
	 * missing or already marked downloaded.
	 */
	public void onTaskFinished(String url) {
		DownloadHelper.isDownloading = false;
		DownloadHelper.currentDownloadUrl = "";
		AppInfo bean = DownloadListManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
		bean.setAppInstallState(AppConfig.AppStatus.APP_DOWNLOADED_NOT_INSTALL);
		bean.setProgress(100.0F);
		}
		DownloadListManager.getInstance().save();
		AppManager.installApk(this.context, url);
		refreshViews();
	}
	

	
	/**
	 * 处理Intent消息
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleIntent(Context context, Intent intent) {
		
		
		// Broadcasts with any other action are ignored.
		if (intent == null || intent.getAction().equals(actionFilter) == false) {
			return;
		}
		
		String url = intent.getStringExtra("file_url");
		if (TextUtils.isEmpty(url)) {
			Logger.e("DownloadReceiver", "url is null while hanldeIntent.");
			return;
		}
		
		// A missing type gives -1 and falls into default; the types 2 and 7 that DownloadService
		// handles have no case here.
		int msgType = intent.getIntExtra("type", -1);
		switch (msgType) {
		  case 0:
			  this.onTaskProgress(url, intent.getStringExtra("progress_progress"));
			  break;
		  case 1:
			  this.onTaskCompleted(url, intent.getLongExtra("file_size", 0L));
			  break;
		  case 3:
			  this.onTaskPause(url, intent.getStringExtra("progress_progress"));
			  break;
		  case 6:
			  this.onTaskAdded(url, intent.getBooleanExtra("is_waiting", false));
			  break;
		  case 5:
		      this.onTaskContinue(url, intent.getBooleanExtra("is_waiting", false));
		      break;
		  case 4:
			  this.onTaskDeleted(url);
			  break;
		  case 99:
			  // A missing error code gives 3, which goes to onTaskError; code 4 is treated as a
			  // finished download.
			  int errorCode = intent.getIntExtra("error_code", 3);
			  // 错误码4按下载完成处理
			  if (errorCode == 4) {
				  this.onTaskFinished(url);
			  } else {
				  this.onTaskError(url, errorCode);
			  }
			  Logger.e("DownloadReceiver", "Types is ERROR CODE is:" + errorCode);
		      break;
		 default:break;
			
		}
		
	}

}
