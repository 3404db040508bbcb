package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the SDK's pages: for each activity the visits and the time shown, kept in the
 * "dianjin_stat" prefs under the key and source given to init.
 */
public class StatAgent {

	private static SharedPreferences prefs;
	private static String prefix;
	private static long resumedAt;

	public static void init(Context context, String key, String source) {
		prefs = context.getSharedPreferences("dianjin_stat", Context.MODE_PRIVATE);
		prefix = key + "/" + source + "/";
	}

	public static void onResume(Context context) {
		resumedAt = System.currentTimeMillis();
	}

	public static void onPause(Context context) {
		String page = prefix + context.getClass().getName();
		long shown = System.currentTimeMillis() - resumedAt;
		prefs.edit().putInt(page + ".visits", prefs.getInt(page + ".visits", 0) + 1)
				.putLong(page + ".time", prefs.getLong(page + ".time", 0) + shown).commit();
		Logger.debug("StatAgent", page + " shown " + shown + " ms");
	}
}
