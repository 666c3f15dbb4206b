/*
 * Posts a token form to two endpoints and returns the reply text unparsed. Unlike post, it builds
 * no status-0 JSON: it logs every failure, including no network or an HTTP error status.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

/**
 * 计划与战队数据接口，返回服务器应答原文，失败时返回 ""
 */
public class PlanNet extends HttpNet {

	public PlanNet(Context context) {
		super(context);
	}

	public String getPlanData(String token) {
		return raw(URLConfig.URL_GET_PLAN_DATA, token);
	}

	public String getUserInfo(String token) {
		return raw(URLConfig.URL_GET_USER_TEARM, token);
	}

	private String raw(String url, String token) {
		try {
			return send(url, form("token", token).getBytes("UTF-8"), FORM);
		} catch (Exception e) {
			Log.printStackTrace(e);
			return "";
		}
	}
}
