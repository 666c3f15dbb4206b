/*
 * Reports whether external storage is mounted, and opens store links by delegating to
 * Utils.openGooglePlay.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 存储卡与商店工具
 */
public class Tools {

	public static boolean hasSdCard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void openGooglePlay(Context context, String url) {
		Utils.openGooglePlay(context, url);
	}
}
