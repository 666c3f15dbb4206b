/*
 * Static helpers over private SharedPreferences files, with the file chosen by name on each call.
 * Writes use commit, so each one blocks until the value is stored.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录存取，每次调用指定所用的 SharedPreferences 文件
 */
public class RecordUtil {

	private static SharedPreferences sp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void writeRecord(Context context, String name, String key, String value) {
		sp(context, name).edit().putString(key, value).commit();
	}

	/**
	 * 不存在时返回 null
	 */
	public static String readRecord(Context context, String name, String key) {
		return sp(context, name).getString(key, null);
	}

	public static void removeRecord(Context context, String name, String key) {
		sp(context, name).edit().remove(key).commit();
	}

	public static void clearRecord(Context context, String name) {
		sp(context, name).edit().clear().commit();
	}

	public static HashMap<String, String> readAllRecord(Context context, String name) {
		HashMap<String, String> records = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : sp(context, name).getAll().entrySet()) {
			// Every stored type is turned into text, so a stored int 5 or boolean true comes back
			// as "5" or "true".
			records.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return records;
	}
}
