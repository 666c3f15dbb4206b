/*
 * The package name is the scheme-specific part of the intent's data URI, so package:a.b gives a.b.
 * An intent with no data records a null package name.
 */
package com.telrelix.gamecenter.sdk.offline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrelix.gamecenter.sdk.offline.api.AnalysisAPI;
import com.telrelix.gamecenter.sdk.offline.models.Event;

/**
 * 应用安装与卸载时记录一个事件，名称为广播的 action，数据为包名
 */
public class PackageStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkgName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		AnalysisAPI.writeEvent(new Event(Event.LEVEL_PACKAGE, intent.getAction(), pkgName));
	}
}
