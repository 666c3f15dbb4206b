/*
 * Reads and writes string values in the base-config record through RecordUtil, and offers Google
 * Play helpers: a check for Play URLs and a view intent restricted to the Play package.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.config.Constants;

/**
 * 基础配置存取与 Google Play 工具
 */
public class Utils {

	public static String getInfo(Context context, String key, String defValue) {
		String value = RecordUtil.readRecord(context, Constants.SP_BASE_CONFIG, key);
		// A null read means the key is absent, and the caller's defValue is returned instead.
		return value == null ? defValue : value;
	}

	public static void saveInfo(Context context, String key, String value) {
		RecordUtil.writeRecord(context, Constants.SP_BASE_CONFIG, key, value);
	}

	/**
	 * 包是否已安装
	 */
	public static boolean getPackage(Context context, String pkgName) {
		return SysCaller.isInstall(context, pkgName);
	}

	public static boolean checkisGooglePlayUrl(String url) {
		// A URL matches if it starts with the market scheme or contains the Play host anywhere in
		// it; a null URL yields false.
		return url != null && (url.startsWith("market://") || url.contains("play.google.com"));
	}

	public static void openGooglePlay(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The intent is restricted to the Play app, so if that app is not installed, no activity
		// can resolve it.
		intent.setPackage(Global.GOOGLE_PLAY_PKG_NAME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
