package com.telrelix.gamecenter.sdk.offline.models;

/**
 * 服务器应答头：status 大于 0 表示成功
 */
public class ProtocolHead {
	/**
	 * 0 when the request itself failed.
	 */
	public int status;
	public String msg;
}
