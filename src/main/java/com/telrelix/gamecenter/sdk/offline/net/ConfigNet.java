/*
 * Fetches the analytics config for the app and game ids held in Global, then converts it through
 * Config.parse.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Config;

import org.json.JSONObject;

import java.util.Properties;

/**
 * 统计配置接口
 */
public class ConfigNet extends HttpNet {

	public ConfigNet(Context context) {
		super(context);
	}

	/**
	 * 服务器不可用时返回 null
	 */
	public Config fetchConfig() {
		JSONObject answer = post(URLConfig.UPDATE_NEW_CONFIG, "app_id", Global.appId, "game_id", Global.gameId);
		JSONObject data = answer.optJSONObject("data");
		if (!isSuccess(answer) || data == null) {
			return null;
		}
		// The level is copied as text into Properties so that Config.parse does the trimming and
		// the integer conversion; for example, a level of " 3" gives Config.level 3.
		Properties properties = new Properties();
		properties.setProperty("level", data.optString("level"));
		return Config.parse(properties);
	}
}
