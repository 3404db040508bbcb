/*
 * Downloads either a new app package or a library database with its icon, after asking the user.
 * checkUpdateInfo shows the prompt. Accepting opens a non-cancelable progress dialog and starts a
 * worker thread. The worker sends progress and the outcome to mHandler, which runs on the thread
 * that created the manager. On success the package goes to the system installer or the library row
 * is marked current, and the optional handler receives the type as its message code.
 */
package com.teltenor.sichuan.jsp.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenor.sichuan.jsp.ebook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载升级：type 0 为软件新版本，1 为下载书库，2 为更新书库
 */
public class UpdateManager {
	/**
	 * Message codes from the worker thread to mHandler; for DOWN_UPDATE, arg1 carries the percent.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	// type 0：新版本相对HOST的地址；1、2：书库的数据库文件名
	private String path;
	// type 0：升级说明；1、2：书库名称
	private String content;
	private int type;
	// 书库图标文件名
	private String ico;
	/**
	 * Set by checkUpdateInfo; receives type as msg.what after a successful download.
	 */
	private Handler callback;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView tvProgress;
	/**
	 * Set by downApk and read by installApk, so it only has a value for type 0.
	 */
	private File apkFile;

	// 在主线程更新进度、完成后的处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				tvProgress.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				if (type == 0) {
					installApk();
				} else {
					// 标记为已下载、已是最新
					LibDao dao = new LibDao();
					// The row is looked up by the same database file name that was just
					// downloaded.
					Lib lib = dao.searchByDB(path);
					lib.isdown = 1;
					lib.isready = 1;
					lib.dbversion = lib.cversion;
					dao.update(lib);
				}
				if (callback != null)
					callback.sendEmptyMessage(type);
				break;
			case DOWN_FAIL:
				// On failure the callback handler is not told.
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String path, String content, int type, String ico) {
		this.mContext = context;
		this.path = path;
		this.content = content;
		this.type = type;
		this.ico = ico;
	}

	/**
	 * 询问是否下载；下载完成后通知handler（可为null）
	 */
	public void checkUpdateInfo(Handler handler) {
		// Stored before the prompt, so the download started from it can notify this handler.
		this.callback = handler;
		String title;
		String msg;
		if (type == 0) {
			title = "软件版本更新";
			msg = content;
		} else if (type == 1) {
			title = "下载书库";
			msg = "《" + content + "》还没有下载，现在下载吗？";
		} else {
			title = "更新书库";
			msg = "《" + content + "》有新内容，现在更新吗？";
		}
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		tvProgress = (TextView) v.findViewById(R.id.tvProgress);
		// Not cancelable, so the user cannot close it while the worker still sends progress to it.
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载")
				.setView(v).setCancelable(false).show();
		// Network work runs off the UI thread; results come back only through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					downApk();
				} else {
					// Success depends on the database file alone; the icon result is ignored, and
					// progress jumps to 50, then 100.
					boolean done = UpdateHelper.downFile(path);
					mHandler.obtainMessage(DOWN_UPDATE, 50, 0).sendToTarget();
					UpdateHelper.downFile(ico);
					mHandler.obtainMessage(DOWN_UPDATE, 100, 0).sendToTarget();
					mHandler.sendEmptyMessage(done ? DOWN_OVER : DOWN_FAIL);
				}
			}
		}).start();
	}

	// 下载新版本安装包
	private void downApk() {
		try {
			// path is appended to Constant.HOST; e.g. /apk/app.apk fetches HOST + "/apk/app.apk".
			HttpURLConnection con = (HttpURLConnection) new URL(Constant.HOST + path)
					.openConnection();
			// -1 when the server sends no length; progress then stays at 0 until the download
			// ends.
			int length = con.getContentLength();
			InputStream is = con.getInputStream();
			// Saved under the app's external files directory, named after the last segment of
			// path.
			apkFile = new File(mContext.getExternalFilesDir(null),
					path.substring(path.lastIndexOf('/') + 1));
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buffer = new byte[1024];
			int len = -1;
			int count = 0;
			int last = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				count += len;
				// Long arithmetic avoids int overflow on large files; e.g. 512000 of 2048000 bytes
				// gives 25.
				int p = length > 0 ? (int) (count * 100L / length) : 0;
				// A message goes out only when the whole percent changes, so about 100 per
				// download at most.
				if (p != last) {
					last = p;
					mHandler.obtainMessage(DOWN_UPDATE, p, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	// 交给系统安装
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Asks the system to open the downloaded file as an Android package, which starts
		// installation.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
