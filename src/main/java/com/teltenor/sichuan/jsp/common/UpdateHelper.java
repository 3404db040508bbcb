/*
 * Downloads a file from the server's /isoft/ path into Constant.DB_PATH. It first checks that the
 * target resolves inside that directory. It then streams the body into a .part file, which is
 * renamed onto the target only after the stream ends. renameFile is a separate wrapper around
 * File.renameTo.
 */
package com.teltenor.sichuan.jsp.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateHelper {
	/**
	 * 升级下载
	 * @param path 下载的地址
	 * @return 下载成功时为true
	 */
	public static boolean downFile(String path){

			InputStream is = null;
			FileOutputStream fos = null;
			try {

				// 目标文件必须位于数据库目录之内
				File file = new File(Constant.DB_PATH+"/" + path);
				// Rejects paths such as "../x" that resolve outside the database directory once
				// they are made canonical.
				if (!isInside(new File(Constant.DB_PATH), file)) {
					throw new IOException("Invalid file name: " + path);
				}

				URL url = new URL(Constant.HOST + "/isoft/" + path);

				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.connect();// 获取连接
				is = con.getInputStream();// 获取流

				// 先写入临时文件，下载完整后才替换原文件
				File part = new File(file.getPath() + ".part");
				fos = new FileOutputStream(part);

				// 把is流里边的数据写入到part里边
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				fos.close();
				// Returns false if the rename fails, and the .part file is left on disk.
				return part.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					// A second close of fos after the normal close does nothing. Any error from
					// closing is ignored.
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (Exception e1) {
				}
			}
	
	}
	
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/dbs2 from matching a base of
		// /data/dbs.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	public final static boolean renameFile(String fsrc, String ftar){

		File filesrc = new File(fsrc);
		File filetar = new File(ftar);
		return filesrc.renameTo(filetar);
	}
}
