/*
 * Thin static wrappers over Android's package manager, connectivity service and activity
 * launching. Package lookups answer whether an app is installed, the active network answers
 * whether the device is online, and apps or URLs are opened through intents that carry
 * FLAG_ACTIVITY_NEW_TASK so any context can start them.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.telrelix.gamecenter.sdk.offline.Global;

/**
 * 系统调用：应用安装检查、启动应用、浏览器与网络状态
 */
public class SysCaller {

	/**
	 * Only NameNotFoundException counts as "not installed"; any other failure from the lookup
	 * propagates to the caller.
	 */
	public static boolean isInstall(Context context, String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean hasGooglePlay(Context context) {
		return isInstall(context, Global.GOOGLE_PLAY_PKG_NAME);
	}

	public static boolean isNetWorking(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like having no active network, so the method
		// returns false instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openApp(String pkgName, Context context) {
		openApp(pkgName, context, null);
	}

	/**
	 * 以应用的启动 Intent 打开它，bundle 不为空时作为附加数据
	 */
	public static void openApp(String pkgName, Context context, Bundle bundle) {
		// getLaunchIntentForPackage returns null when the package is absent or has no launcher
		// activity; then nothing is started.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent == null) {
			Log.e("SysCaller", "no launch intent for " + pkgName);
			return;
		}
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// NEW_TASK is required when the context is an Application or Service rather than an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void callWebBrowser(Context context, String url) {
		// The system picks the handler for the URL; if none exists, startActivity throws
		// ActivityNotFoundException, which is not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
