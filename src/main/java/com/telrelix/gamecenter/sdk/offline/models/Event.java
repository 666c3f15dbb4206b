/*
 * Analytics event stamped with the time it was created. toJSONObject reads the app and game ids
 * from Global at serialization time, so they reflect Global's values then and not when the event
 * was made.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.AnalysisAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件：级别、名称、数据与发生时间
 */
public class Event {
	/** 事件级别，与 Config.level 的位对应 */
	public static final int LEVEL_CLICK = 1, LEVEL_PACKAGE = 2;

	private final int level;
	private final String name;
	private final String data;
	private final long time = System.currentTimeMillis();

	public Event(int level, String name, String data) {
		this.level = level;
		this.name = name;
		this.data = data;
	}

	public int getLevel() {
		return level;
	}

	public JSONObject toJSONObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("app_id", Global.appId);
			json.put("game_id", Global.gameId);
			json.put("name", name);
			json.put("data", data);
			json.put("time", time);
			return json;
		} catch (JSONException e) {
			// Returns null instead of throwing, so an event that fails to serialize gives null to
			// its caller.
			return null;
		}
	}

	/**
	 * 记录一次游戏点击事件
	 */
	public static void sendGameClickEvent(int index) {
		AnalysisAPI.writeEvent(new Event(LEVEL_CLICK, "click", String.valueOf(index)));
	}
}
