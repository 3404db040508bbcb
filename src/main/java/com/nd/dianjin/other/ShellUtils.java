package com.nd.dianjin.other;

/**
 * 执行一条 shell 命令
 */
public class ShellUtils {

	/**
	 * 由 sh -c 执行，命令中的引号按 shell 规则解释；等待命令结束
	 */
	public static void execCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
			int exit = process.waitFor();
			Logger.debug("ShellUtils", command + " -> " + exit);
		} catch (Exception e) {
			Logger.e("ShellUtils", command + " failed: " + e);
		}
	}
}
