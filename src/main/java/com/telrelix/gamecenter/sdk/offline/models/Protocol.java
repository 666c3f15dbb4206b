/*
 * Pairs a parsed answer head with a typed body.
 */
package com.telrelix.gamecenter.sdk.offline.models;

/**
 * 服务器应答：应答头与数据体
 */
public class Protocol<T> {
	public ProtocolHead head;
	public T body;
}
