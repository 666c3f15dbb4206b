/*
 * Posts a JSON array of events as one text form field. A null array returns false without sending
 * a request.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;

import org.json.JSONArray;

/**
 * 统计事件上报接口
 */
public class EventNet extends HttpNet {

	public EventNet(Context context) {
		super(context);
	}

	public boolean sendEvents(JSONArray events) {
		return events != null && isSuccess(post(URLConfig.SEND_EVENTS, "events", events.toString()));
	}
}
