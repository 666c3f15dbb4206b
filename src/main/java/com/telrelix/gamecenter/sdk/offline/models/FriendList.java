/*
 * One page of friends, with the server's total count and page index.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import java.util.ArrayList;

/**
 * 服务器返回的一页好友
 */
public class FriendList {
	public int total;
	public int pageIndex;
	public ArrayList<Account> friends = new ArrayList<Account>();
}
