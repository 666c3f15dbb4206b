/*
 * Thin wrapper over android.util.Log; printStackTrace logs the exception at warning level under a
 * fixed tag instead of printing it to stderr.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

/**
 * 日志输出，转发到 android.util.Log
 */
public class Log {
	private static final String TAG = "telrelix";

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void printStackTrace(Exception e) {
		android.util.Log.w(TAG, e);
	}
}
