/*
 * Saves and loads one object per file with Java serialization. Both directions catch every
 * exception and log it, so callers never see an I/O failure.
 */
package com.nd.dianjin.other;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用 Java 序列化把对象存入文件、从文件读出
 */
public class SerializeUtils {

	/**
	 * 读不出（文件不存在或已损坏）时返回 null
	 */
	public static Object readObject(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			// A missing class during deserialization is caught here too, so it also gives null.
			return in.readObject();
		} catch (Exception e) {
			Logger.debug("SerializeUtils", "read " + path + " failed: " + e);
			return null;
		} finally {
			close(in);
		}
	}

	public static void writeObject(String path, Object object) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so each write replaces the previous
			// content.
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
		} catch (Exception e) {
			Logger.e("SerializeUtils", "write " + path + " failed: " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * Shared by both methods. The stream is null when its constructor failed, and close errors are
	 * only logged.
	 */
	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				Logger.debug("SerializeUtils", e.toString());
			}
		}
	}
}
