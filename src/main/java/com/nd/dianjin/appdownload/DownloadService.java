/*
 * Runs download commands that arrive as startService intents whose action equals serviceAction.
 * The int "type" extra chooses an operation on the DownloadTaskManager built in onCreate. Add,
 * delete, resume and pause each need a non-empty "file_url"; start and stop take no url. Intents
 * with another action, or an unknown type, do nothing.
 */
package com.nd.dianjin.appdownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nd.dianjin.other.DownloadTaskManager;
import com.nd.dianjin.other.Logger;

/**
 * 下载服务类，执行任务的开始、暂停、继续、删除等操作所有类都在此
 * 
 */

public class DownloadService extends Service {

	public static String serviceAction = "com.nd.dianjin.appdownload.DownloadService";
	private DownloadTaskManager taskManager;

	public DownloadService() {
	}

	/**
	 * 创建下载服务
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("DownloadService", "DownloadService is create..");
		
		// onCreate runs before any onStartCommand, so taskManager is set by the time a command is
		// handled.
		taskManager = new DownloadTaskManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service can only be driven through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logger.debug("DownloadService", "onStartCommand.");

		if (intent == null || !serviceAction.equals(intent.getAction())) {
			return super.onStartCommand(intent, flags, startId);
		}

		int type = intent.getIntExtra("type", -1);

		switch (type) {
		case 6:
			String addUrl = intent.getStringExtra("file_url");
			Logger.debug("DownloadService", "  --ADD DOWNLAODTASK--");
			String fileName = intent.getStringExtra("file_name");
			// Adding a url that already has a task is dropped; file_name is passed on even when it
			// is null.
			if (!TextUtils.isEmpty(addUrl) && !taskManager.exists(addUrl)) {

				taskManager.add(addUrl, fileName);
			}
			break;
		case 2:
			Logger.debug("DownloadService", "  --START DOWNLAODTASK--");
			taskManager.start();
			break;
		case 7:
			Logger.debug("DownloadService", "  --STOP DOWNLAODTASK--");
			taskManager.stop();
			break;
		case 4:
			Logger.debug("DownloadService", "  --DELETE DOWNLAODTASK--");
			String delUrl = intent.getStringExtra("file_url");
			if (!TextUtils.isEmpty(delUrl))
				taskManager.delete(delUrl);
			break;
		case 5:
			Logger.debug("DownloadService", "  --CONTINUE DOWNLAODTASK--");
			String conUrl = intent.getStringExtra("file_url");
			if (!TextUtils.isEmpty(conUrl))
				taskManager.resume(conUrl);
			break;
		case 3:
			Logger.debug("DownloadService", "  --PAUSE DOWNLAODTASK--");
			String pauseUrl = intent.getStringExtra("file_url");
			if (!TextUtils.isEmpty(pauseUrl))
				taskManager.pause(pauseUrl);
		default:
			break;
		}

		// Every path ends with the superclass's return value, including ignored intents.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
