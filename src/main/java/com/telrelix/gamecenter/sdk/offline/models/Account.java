/*
 * Account record filled from server answers; compareTo orders accounts by uid alone, and toJson
 * serializes only the public profile fields.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 游戏中心账户，按 uid 排序
 */
public class Account implements Comparable<Account> {
	public int uid;
	public String username;
	public String password;
	public String nickname;
	public String email;
	public String avatar;
	public int systemAvatar;
	public int gender;
	public int userType;
	public long joyCoin;
	public int province;
	public Token token;
	public boolean isAutoLogin;
	public boolean isRememberPwd;
	public boolean isUpdateUsername;
	public ArrayList<String> hasSelectInfos = new ArrayList<String>();

	@Override
	public int compareTo(Account another) {
		// Compares the values instead of subtracting them, so uids far apart cannot overflow; for
		// example, uid 5 against 9 gives -1.
		return uid < another.uid ? -1 : (uid == another.uid ? 0 : 1);
	}

	/**
	 * password, token and the flag fields are left out. A null string field is dropped by
	 * JSONObject.put, and any JSONException returns an empty string.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("username", username);
			json.put("nickname", nickname);
			json.put("email", email);
			json.put("avatar", avatar);
			json.put("system_avatar", systemAvatar);
			json.put("gender", gender);
			json.put("user_type", userType);
			json.put("joycoin", joyCoin);
			json.put("province", province);
		} catch (JSONException e) {
			return "";
		}
		return json.toString();
	}
}
