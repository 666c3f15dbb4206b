/*
 * Token value and expiry, parsed from the server's data object by AccountNet.
 */
package com.telrelix.gamecenter.sdk.offline.models;

/**
 * 登录令牌：令牌值与过期时间（毫秒）
 */
public class Token {
	public String value;
	public long expiredTime;
}
