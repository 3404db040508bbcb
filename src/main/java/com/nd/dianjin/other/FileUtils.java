/*
 * Small file helpers: checking and deleting a download's file, located by URL through
 * DownloadHelper, reading a stream into bytes, and setting a file's modification time to now.
 */
package com.nd.dianjin.other;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils {
	public static boolean fileExists(Context context, String downloadURL) {
		File file = new File(DownloadHelper.getDownloadFilePath(context, downloadURL));
		return file != null && file.exists();
	}

	/**
	 * Reads in 1 KB chunks until end of stream and also closes the input stream, so callers must
	 * not reuse it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * 更新 timeStamp
	 */
	public static void touchFile(String path){
		// A missing file is not created; setLastModified just fails for it.
		new File(path).setLastModified(System.currentTimeMillis());
	}

	/**
	 * 删除downloadURL的下载文件
	 */
	public static void deleteFile(Context context, String downloadURL) {
		if(fileExists(context, downloadURL)){
			new File(DownloadHelper.getDownloadFilePath(context, downloadURL)).delete();
		}
	}
}
