/*
 * Sends score requests to the server through one HttpNet. consumeCoin posts on a new thread and
 * reports the outcome through SingleAPI.sendCommitResult. getRankData blocks its caller and
 * returns only the answer head.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.net.HttpNet;

import org.json.JSONObject;

/**
 * 积分：消费游戏币与排行榜
 */
public class ScoreBiz {
	private final HttpNet net;

	public ScoreBiz(Context context) {
		net = new HttpNet(context);
	}

	/**
	 * 在后台消费游戏币，结果经 SingleAPI.sendCommitResult 交给 Unity
	 */
	public void consumeCoin(final Token token, final String score) {
		new Thread() {
			public void run() {
				JSONObject answer = net.post(URLConfig.URL_CONSUME_COIN, "token", token.value, "score", score);
				// A status above 0 passes the data field with STATUS_SUCCESS. Any other status,
				// including the 0 that HttpNet gives on a network failure, passes the msg text
				// with STATUS_OTHER.
				if (HttpNet.isSuccess(answer)) {
					SingleAPI.sendCommitResult(SingleAPI.STATUS_SUCCESS, answer.optString("data"));
				} else {
					SingleAPI.sendCommitResult(SingleAPI.STATUS_OTHER, answer.optString("msg"));
				}
			}
		}.start();
	}

	/**
	 * 应答头的 msg 为带有 rank 数组的 JSON 文本
	 */
	public ProtocolHead getRankData(Token token, int province, int point, int pageRow) {
		return HttpNet.head(net.post(URLConfig.URL_GET_RANK_DATA, "token", token.value, "province", province,
				"point", point, "page_row", pageRow));
	}
}
