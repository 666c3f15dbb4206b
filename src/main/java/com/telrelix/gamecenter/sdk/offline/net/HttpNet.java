/*
 * Every server call goes through send. When a context is set, send first checks connectivity, then
 * makes one POST with 15-second connect and read timeouts and returns the body as UTF-8 text. post
 * and upload wrap send and parse the reply as JSON. Any exception, including a reply that is not
 * JSON, becomes a status-0 answer from failure, so callers check isSuccess instead of catching
 * exceptions.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与游戏中心服务器的 HTTP 通信。请求为 UTF-8 表单（文件作为请求体，token 放在查询串），
 * 应答为 {"status": n, "msg": "...", "data": ...}；网络失败时 status 为 0，msg 为对应的提示。
 */
public class HttpNet {
	protected static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final int TIMEOUT = 15000;

	/**
	 * May be null; send then skips the connectivity check.
	 */
	protected final Context mContext;

	public HttpNet(Context context) {
		mContext = context;
	}

	/**
	 * 以键值对（key1, value1, key2, value2 ...）提交表单，值为 null 的项不发送
	 */
	public JSONObject post(String url, Object... params) {
		try {
			// For example, post(url, "a", 1, "b", null, "c", "x y") sends the body a=1&c=x+y.
			return new JSONObject(send(url, form(params).getBytes("UTF-8"), FORM));
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * 上传文件，token 放在查询串中
	 */
	public JSONObject upload(String url, File file, Token token) {
		try {
			InputStream in = new FileInputStream(file);
			byte[] body;
			try {
				body = readAll(in);
			} finally {
				in.close();
			}
			// form builds the query. A null token gives an empty query, so the URL ends in a bare
			// question mark.
			return new JSONObject(send(url + "?" + form("token", value(token)), body, "application/octet-stream"));
		} catch (Exception e) {
			return failure(e);
		}
	}

	/**
	 * 发送请求并返回应答原文
	 */
	protected String send(String url, byte[] body, String contentType) throws IOException {
		// Throws before any connection is opened, so that failure can choose the no-network
		// message.
		if (mContext != null && !SysCaller.isNetWorking(mContext)) {
			throw new NoNetworkException();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		// getInputStream throws an IOException for HTTP error statuses such as 500, which failure
		// turns into the connect-fail message.
		InputStream in = conn.getInputStream();
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	protected static String form(Object... params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Reads params two at a time. A trailing key with no value is ignored, and only the values
		// are URL-encoded, not the keys.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		}
		return sb.toString();
	}

	protected static String value(Token token) {
		return token == null ? null : token.value;
	}

	/**
	 * A missing status reads as 0, and a missing msg reads as an empty string.
	 */
	public static ProtocolHead head(JSONObject answer) {
		ProtocolHead head = new ProtocolHead();
		head.status = answer.optInt("status");
		head.msg = answer.optString("msg");
		return head;
	}

	/**
	 * Zero and negative statuses both count as failure.
	 */
	public static boolean isSuccess(JSONObject answer) {
		return answer.optInt("status") > 0;
	}

	private JSONObject failure(Exception e) {
		Log.printStackTrace(e);
		// NoNetworkException is checked first and timeouts second. Every other exception,
		// including JSON parse errors and HTTP error statuses, gets the connect-fail text.
		String key = e instanceof NoNetworkException ? Res.string.lab_net_error
				: e instanceof SocketTimeoutException ? Res.string.request_time_out : Res.string.connect_fail;
		JSONObject answer = new JSONObject();
		try {
			answer.put("status", 0);
			answer.put("msg", Res.getString(mContext, key));
		} catch (Exception ignored) {
			// put of an int and a string does not fail
		}
		return answer;
	}

	/**
	 * FileUtil.copy closes the byte stream, which has no effect; the input stream is left for the
	 * caller to close.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copy(in, out);
		return out.toByteArray();
	}

	/**
	 * Marks a missing network so that failure can tell it apart from other IOExceptions.
	 */
	private static class NoNetworkException extends IOException {
	}
}
