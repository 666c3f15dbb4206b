/*
 * Fetches an app's record by id and maps data to App. Missing string fields become null and a
 * missing down_type becomes 0.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.App;

import org.json.JSONObject;

/**
 * 应用信息接口
 */
public class AppNet extends HttpNet {

	public AppNet(Context context) {
		super(context);
	}

	/**
	 * 失败时返回 null
	 */
	public App getAppInfo(int appId) {
		JSONObject answer = post(URLConfig.URL_GET_APP_INFO, "app_id", appId);
		JSONObject data = answer.optJSONObject("data");
		// Both a status of 0 or below and a success with no data object end here.
		if (!isSuccess(answer) || data == null) {
			return null;
		}
		App app = new App();
		app.pkgName = data.optString("pkg_name", null);
		app.downType = data.optInt("down_type");
		app.googlePlayUrl = data.optString("google_play_url", null);
		app.downUrl = data.optString("down_url", null);
		return app;
	}
}
