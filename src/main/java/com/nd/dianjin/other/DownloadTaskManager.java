/*
 * Keeps download tasks in a URL-keyed map guarded by this object's lock and runs them on a
 * single-thread executor, so one downloads at a time while the rest wait in queue order. add only
 * registers a task; start or resume puts it on the executor. A task holds the lock only on entry
 * and exit and reads its volatile paused and deleted flags while copying bytes, so pause and
 * delete take effect at the next buffer.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;

import com.nd.dianjin.appdownload.DownloadReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DownloadService 的下载任务：一次只下载一个，其余排队。每一步（加入、进度、暂停、继续、删除、
 * 完成、出错）都以广播告诉 DownloadReceiver。暂停的任务保留已下载的部分，继续时从断点续传。
 */
public class DownloadTaskManager {

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();

	public DownloadTaskManager(Context context) {
		this.context = context;
	}

	public synchronized boolean exists(String url) {
		return tasks.containsKey(url);
	}

	public synchronized void add(String url, String fileName) {
		// Computed before this task is added, so is_waiting is true only when another task is
		// already queued.
		boolean waiting = hasQueuedTask();
		tasks.put(url, new DownloadTask(url, fileName));
		Intent intent = message(6, url);
		intent.putExtra("is_waiting", waiting);
		context.sendBroadcast(intent);
	}

	/**
	 * 开始所有新加入的任务
	 */
	public synchronized void start() {
		for (DownloadTask task : tasks.values()) {
			// started keeps start() from queueing the same task twice; tasks recreated by resume
			// are marked started for the same reason.
			if (!task.started) {
				task.started = true;
				queue(task);
			}
		}
	}

	/**
	 * 暂停所有任务
	 */
	public synchronized void stop() {
		for (DownloadTask task : tasks.values()) {
			// Running tasks stop at the next buffer; queued ones answer paused as soon as they
			// run.
			task.paused = true;
		}
	}

	public synchronized void pause(String url) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			task.paused = true;
		}
	}

	/**
	 * 服务重建后，上次暂停的任务不在列表中，按 url 重新建立
	 */
	public synchronized void resume(String url) {
		DownloadTask task = tasks.get(url);
		if (task == null) {
			// A recreated task has no file name, which is only used in the error log.
			task = new DownloadTask(url, null);
			task.started = true;
			tasks.put(url, task);
		}
		boolean waiting = hasQueuedTask();
		task.paused = false;
		// queue skips a task that is still queued, so resuming a task that hasn't run yet only
		// clears paused.
		queue(task);
		Intent intent = message(5, url);
		intent.putExtra("is_waiting", waiting);
		context.sendBroadcast(intent);
	}

	/**
	 * 删除任务和已下载的文件；正在下载的任务由下载线程停下后删除
	 */
	public synchronized void delete(String url) {
		DownloadTask task = tasks.remove(url);
		if (task != null) {
			task.deleted = true;
			// The download thread deletes the file itself after it stops, so a file is never
			// removed while it is being written.
			if (task.running) {
				return;
			}
		}
		// Runs even when no task existed, so a leftover file is still removed and the delete
		// broadcast still goes out.
		deleteFile(url);
	}

	/**
	 * Callers already hold the manager's lock.
	 */
	private boolean hasQueuedTask() {
		for (DownloadTask task : tasks.values()) {
			if (task.queued) {
				return true;
			}
		}
		return false;
	}

	private void queue(DownloadTask task) {
		if (!task.queued) {
			// queued stays true until run() ends, which is what blocks double queueing.
			task.queued = true;
			executor.execute(task);
		}
	}

	private void deleteFile(String url) {
		new File(DownloadHelper.getDownloadFilePath(context, url)).delete();
		context.sendBroadcast(message(4, url));
	}

	private Intent message(int type, String url) {
		Intent intent = new Intent(DownloadReceiver.actionFilter);
		intent.putExtra("type", type);
		intent.putExtra("file_url", url);
		return intent;
	}

	private Intent progressMessage(int type, String url, float progress) {
		Intent intent = message(type, url);
		intent.putExtra("progress_progress", String.valueOf(progress));
		return intent;
	}

	private Intent errorMessage(String url, int errorCode) {
		Intent intent = message(99, url);
		intent.putExtra("error_code", errorCode);
		return intent;
	}

	/**
	 * 状态字段由 DownloadTaskManager 的锁保护；下载循环只读 paused、deleted
	 */
	class DownloadTask implements Runnable {
		final String url;
		final String fileName;
		boolean started;
		boolean queued;
		boolean running;
		/**
		 * volatile because the download loop reads these without the lock while other threads
		 * write them under it.
		 */
		volatile boolean paused;
		volatile boolean deleted;
		// 只由下载线程读写
		float progress;

		DownloadTask(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			synchronized (DownloadTaskManager.this) {
				// A task deleted while waiting in the queue exits without a broadcast; delete()
				// already sent type 4 when it found the task not running.
				if (deleted) {
					queued = false;
					return;
				}
				running = true;
			}
			Intent result;
			try {
				result = download();
			} catch (IOException e) {
				Logger.e("DownloadTaskManager", fileName + " " + url + " failed: " + e);
				// 网络出错：报告错误，并按暂停处理，可以继续
				context.sendBroadcast(errorMessage(url, 3));
				// After error 3 is broadcast the task ends as paused at its last progress, so it
				// can be resumed.
				result = progressMessage(3, url, progress);
			}
			// 先结束任务再发结果，收到暂停的界面随即继续时任务能再次排队
			synchronized (DownloadTaskManager.this) {
				running = false;
				queued = false;
				if (deleted) {
					deleteFile(url);
					return;
				}
				// Results other than paused (type 3), such as completion or error 4, drop the
				// task; a paused task stays so resume finds it.
				if (result.getIntExtra("type", -1) != 3) {
					tasks.remove(url);
				}
			}
			// Sent after the lock is released, so a receiver that resumes at once can queue the
			// task again.
			context.sendBroadcast(result);
		}

		/**
		 * 下载到文件，返回要广播的结果：暂停、完成，或已全部下载的错误码 4
		 */
		private Intent download() throws IOException {
			// A task paused before it ran returns without opening a connection.
			if (paused) {
				return progressMessage(3, url, progress);
			}
			File file = new File(DownloadHelper.getDownloadFilePath(context, url));
			// length() is 0 for a missing file, so a fresh download sends no Range; with 300000
			// bytes present it asks for bytes=300000-.
			long done = file.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code == 416) {
					return errorMessage(url, 4);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// 服务器不支持续传，从头下载
					done = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				// For a 206 this is the remaining length, so 300000 done plus 700000 gives a total
				// of 1000000.
				long length = conn.getContentLength();
				// Lack of space sends error 1 and then leaves the task paused.
				if (length > file.getParentFile().getUsableSpace()) {
					context.sendBroadcast(errorMessage(url, 1));
					return progressMessage(3, url, progress);
				}
				long total = done + length;
				InputStream in = conn.getInputStream();
				// Appends only when resuming; after a 200, done is 0, so the file is overwritten
				// from the start.
				OutputStream out = new FileOutputStream(file, done > 0);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while (true) {
						if (paused || deleted) {
							return progressMessage(3, url, progress);
						}
						n = in.read(buffer);
						if (n == -1) {
							break;
						}
						out.write(buffer, 0, n);
						done += n;
						float now = done * 100f / total;
						// Broadcasts only when the whole percent changes or at the end, so going
						// from 41.7 to 41.9 sends nothing while 42.0 does.
						if ((int) now != (int) progress || done == total) {
							progress = now;
							context.sendBroadcast(progressMessage(0, url, progress));
						}
					}
				} finally {
					out.close();
					in.close();
				}
				Intent completed = message(1, url);
				// file_size is the file's full length, including any part kept from before.
				completed.putExtra("file_size", done);
				return completed;
			} finally {
				conn.disconnect();
			}
		}
	}
}
