package com.telrelix.gamecenter.sdk.offline.api;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.FriendList;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Friend operations share the AccountBiz instance pattern and pass exceptions straight through to
 * the caller.
 */
public class FriendAPI {

	/**
	 * 添加朋友或者粉丝
	 * 
	 * @param context
	 * @param username
	 * @param uid
	 * @return
	 */
	public static boolean addFriends(Context context, String username,int  uid) {
			// uid is the target user and username is the acting user. Whether the result is a
			// friend or a fan is decided by AccountBiz.
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.addFriend(username,uid);
			}

	/**
	 * 删除好友
	 *
	 * @param context
	 * @param username
	 * @param uid
	 * @return
	 */
	public static boolean delFriend(Context context, String username,int  uid) {
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.delFriend(username,uid);
			}
	
	/**
	 * 查找用户
	 * 
	 * @param context
	 * @param username
	 * @param nickname
	 * @return
	 */
	public static Protocol<ArrayList<Account>> findUser(Context context, String username, String nickname) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.findUser(username, nickname);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param username
	 * @param uid
	 */
	public static Protocol<Account> getAccountInfo(Context context, String username,int uid) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getUserInfo(accountBiz.getToken(username).value, uid);
	}

	/**
	 * 获取好友或者粉丝
	 * 
	 * @param context
	 * @param username
	 * @param pageIndex
	 * @param getSize
	 * @return
	 */
	public static Protocol<FriendList> getFriends(Context context,
			String username, int pageIndex, int getSize) {
			// Paging is defined by pageIndex and getSize, with their base and limits handled
			// inside AccountBiz.
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.getFriends(username, pageIndex, getSize);
	}

	/**
	 * 获取推荐陌生人
	 *
	 * @param context
	 * @param username
	 * @param getSize
	 * @return
	 */
	public static Protocol<ArrayList<Account>> getStrangers(Context context,
			String username, int getSize) {
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.getStrangers(username,getSize);
	}

	/**
	 * 查看好友足迹
	 *
	 * @param context
	 * @param username
	 * @param pageIndex
	 * @return
	 */
	public static Protocol<JSONObject> showTrace(Context context,
			String username, int pageIndex) {
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.showTrace(username, pageIndex);
	}
}
