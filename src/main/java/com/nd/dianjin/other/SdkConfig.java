package com.nd.dianjin.other;

/**
 * The SDK's settings, filled by DianJinPlatform.initialize.
 */
public class SdkConfig {

	/**
	 * Base address of the points service; every request goes to serverUrl + "/<endpoint>".
	 */
	public static String serverUrl = "https://points.example";

	public static int appId;

	public static String appKey;

	public static String appSecret;

	public static String publicKey;

	/**
	 * Read from the manifest's dianjin_channel; "0" when the manifest names none.
	 */
	public static String channel = "0";

	public static void setAppId(int id) {
		appId = id;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
