/*
 * Account, profile and friend calls built on HttpNet.post and upload. Each method sends its form
 * fields, then maps the data field of the JSON answer into model objects. Most methods return a
 * Protocol whose head is always filled but whose body is set only when status is above 0; the
 * others reduce the answer to a boolean, a head or a count. HttpNet turns network failures into a
 * status-0 answer instead of throwing, so none of these methods throws on a network error. A null
 * token just leaves the token field out of the form.
 */
package com.telrelix.gamecenter.sdk.offline.net;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.FriendList;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.models.Token;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 账户与好友的服务器接口
 */
public class AccountNet extends HttpNet {

	public AccountNet(Context context) {
		super(context);
	}

	/**
	 * 应答头，成功时 data 作为数据体
	 */
	private static <T> Protocol<T> protocol(JSONObject answer, T body) {
		Protocol<T> result = new Protocol<T>();
		result.head = head(answer);
		if (isSuccess(answer)) {
			result.body = body;
		}
		return result;
	}

	/**
	 * Missing numeric keys become 0 and missing strings become null, except avatar, which defaults
	 * to an empty string. A null object gives null, so an absent data field passes straight
	 * through. token and the flags are never read here.
	 */
	private static Account toAccount(JSONObject json) {
		if (json == null) {
			return null;
		}
		Account account = new Account();
		account.uid = json.optInt("uid");
		account.username = json.optString("username", null);
		account.password = json.optString("password", null);
		account.nickname = json.optString("nickname", null);
		account.email = json.optString("email", null);
		account.avatar = json.optString("avatar", "");
		account.systemAvatar = json.optInt("system_avatar");
		account.gender = json.optInt("gender");
		account.userType = json.optInt("user_type");
		account.joyCoin = json.optLong("joycoin");
		account.province = json.optInt("province");
		return account;
	}

	/**
	 * A null array gives an empty list. An element that is not an object becomes a null entry
	 * through toAccount.
	 */
	private static ArrayList<Account> toAccounts(JSONArray array) {
		ArrayList<Account> accounts = new ArrayList<Account>();
		for (int i = 0; array != null && i < array.length(); i++) {
			accounts.add(toAccount(array.optJSONObject(i)));
		}
		return accounts;
	}

	/**
	 * A missing expired_time reads as 0, and a missing token reads as null.
	 */
	private static Token toToken(JSONObject json) {
		if (json == null) {
			return null;
		}
		Token token = new Token();
		token.value = json.optString("token", null);
		token.expiredTime = json.optLong("expired_time");
		return token;
	}

	/**
	 * Posts with no form fields and maps data to an Account.
	 */
	public Protocol<Account> quickReg() {
		JSONObject answer = post(URLConfig.URL_QUICK_REG);
		return protocol(answer, toAccount(answer.optJSONObject("data")));
	}

	public ProtocolHead reg(String username, String email, String password, String nickname, int gender) {
		return head(post(URLConfig.URL_USER_REG, "username", username, "email", email, "password", password,
				"nickname", nickname, "gender", gender));
	}

	/**
	 * 登录成功时数据体只带有 token
	 */
	public Protocol<Account> login(String username, String password, Token token) {
		JSONObject answer = post(URLConfig.URL_USER_LOGIN, "username", username, "password", password, "token",
				value(token));
		Account account = new Account();
		account.username = username;
		account.token = toToken(answer.optJSONObject("data"));
		return protocol(answer, account);
	}

	public boolean logout(Token token) {
		return isSuccess(post(URLConfig.URL_USER_LOGOUT, "token", value(token)));
	}

	public Protocol<Token> keepToken(Token token) {
		JSONObject answer = post(URLConfig.URL_KEEP_TOKEN, "token", value(token));
		return protocol(answer, toToken(answer.optJSONObject("data")));
	}

	public Protocol<Account> getUserInfo(Token token) {
		JSONObject answer = post(URLConfig.URL_GET_USER_INFO, "token", value(token));
		return protocol(answer, toAccount(answer.optJSONObject("data")));
	}

	/**
	 * Same endpoint as the one-argument form, with an added uid field.
	 */
	public Protocol<Account> getUserInfo(Token token, int uid) {
		JSONObject answer = post(URLConfig.URL_GET_USER_INFO, "token", value(token), "uid", uid);
		return protocol(answer, toAccount(answer.optJSONObject("data")));
	}

	public boolean isUsernameExists(String username) {
		// A failed request has no boolean data, so optBoolean returns false; a network error
		// therefore reads as the name not existing.
		return post(URLConfig.URL_CHECK_USERNAME_EXISTS, "username", username).optBoolean("data");
	}

	public boolean isEmailExists(String email) {
		return post(URLConfig.URL_CHECK_EMAIL_EXISTS, "email", email).optBoolean("data");
	}

	public ProtocolHead updateUserInfo(String nickname, int gender, int systemAvatar, String email, Token token) {
		return head(post(URLConfig.URL_UPDATE_USER_INFO, "token", value(token), "nickname", nickname, "gender",
				gender, "system_avatar", systemAvatar, "email", email));
	}

	/**
	 * Uses the profile-update endpoint and sends the city id as the province field.
	 */
	public ProtocolHead updateCityInfo(Token token, int cityId) {
		return head(post(URLConfig.URL_UPDATE_USER_INFO, "token", value(token), "province", cityId));
	}

	public ProtocolHead updateUsername(String newUsername, String password, Token token) {
		return head(post(URLConfig.URL_UPDATE_USERNAME, "token", value(token), "username", newUsername,
				"password", password));
	}

	/**
	 * The new password comes first and is sent as password; the old one is sent as old_password.
	 */
	public ProtocolHead updatePassword(String newPassword, String oldPassword, Token token) {
		return head(post(URLConfig.URL_UPDATE_PASSWORD, "token", value(token), "password", newPassword,
				"old_password", oldPassword));
	}

	public ProtocolHead updateSysAvatar(int systemAvatar, Token token) {
		return head(post(URLConfig.URL_UPDATE_AVATAR, "token", value(token), "system_avatar", systemAvatar));
	}

	/**
	 * 数据体为新头像的地址
	 */
	public Protocol<String> updateCustomAvatart(File file, Token token) {
		// upload sends the file as the raw request body and the token in the query string.
		JSONObject answer = upload(URLConfig.URL_UPDATE_AVATAR, file, token);
		return protocol(answer, answer.optString("data", null));
	}

	/**
	 * 应答头的 msg 为带有 avatar 与 url 的 JSON 文本
	 */
	public Protocol<String> uploadAvatarFromWeb(File file, Token token) {
		JSONObject answer = upload(URLConfig.URL_UPLOAD_AVATAR_WEB, file, token);
		return protocol(answer, answer.optString("data", null));
	}

	public boolean addFriend(int uid, Token token) {
		return isSuccess(post(URLConfig.URL_ADD_FRIEND, "token", value(token), "uid", uid));
	}

	public boolean delFriend(int uid, Token token) {
		return isSuccess(post(URLConfig.URL_DEL_FRIEND, "token", value(token), "uid", uid));
	}

	/**
	 * A missing data object leaves total and pageIndex at 0 and the list empty. The list is still
	 * handed to protocol, which keeps it only on success.
	 */
	public Protocol<FriendList> getFriends(Token token, int pageIndex, int pageSize) {
		JSONObject answer = post(URLConfig.URL_GET_FRIENDS, "token", value(token), "page_index", pageIndex,
				"page_size", pageSize);
		JSONObject data = answer.optJSONObject("data");
		FriendList list = new FriendList();
		if (data != null) {
			list.total = data.optInt("total");
			list.pageIndex = data.optInt("page_index");
			list.friends = toAccounts(data.optJSONArray("friends"));
		}
		return protocol(answer, list);
	}

	/**
	 * Here data is read directly as an array of accounts, not wrapped in an object.
	 */
	public Protocol<ArrayList<Account>> getStrangers(Token token, int size) {
		JSONObject answer = post(URLConfig.URL_GET_STRANGERS, "token", value(token), "size", size);
		return protocol(answer, toAccounts(answer.optJSONArray("data")));
	}

	public Protocol<ArrayList<Account>> findUser(Token token, String keyword) {
		JSONObject answer = post(URLConfig.URL_FIND_USER, "token", value(token), "keyword", keyword);
		return protocol(answer, toAccounts(answer.optJSONArray("data")));
	}

	/**
	 * The body is the raw data object, passed on without mapping.
	 */
	public Protocol<JSONObject> showTrace(Token token, int page) {
		JSONObject answer = post(URLConfig.URL_SHOW_USER_TRACE, "token", value(token), "page", page);
		return protocol(answer, answer.optJSONObject("data"));
	}

	/**
	 * 失败时返回 -1
	 */
	public int showCoin(String token) {
		// Takes the token as plain text. For example, status 1 with data {joycoin: 20} gives 20, a
		// data object without joycoin gives 0, and a network failure with status 0 gives -1.
		JSONObject answer = post(URLConfig.URL_SHOW_COIN, "token", token);
		JSONObject data = answer.optJSONObject("data");
		return isSuccess(answer) && data != null ? data.optInt("joycoin") : -1;
	}
}
