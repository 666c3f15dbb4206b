/*
 * Runs the friend API against the test server with three fresh accounts, the last of which is the
 * caller. It checks that adding and deleting a friend succeed once and then fail, and that the
 * friend list, the stranger list and user search hold the right accounts. It also checks that
 * traces show the friend's login.
 */
package com.telrelix.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrelix.gamecenter.sdk.offline.api.FriendAPI;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.FriendList;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;

public class FriendAPITest extends SdkTestBase {

	/**
	 * Compares by uid because the API returns separate Account objects, not the instances the test
	 * created.
	 */
	private static boolean has(ArrayList<Account> accounts, Account account) {
		for (Account a : accounts) {
			if (a.uid == account.uid) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void friendsAreAddedFoundTracedAndDropped() throws Exception {
		Account friend = newAccount();
		Account stranger = newAccount();
		Account me = newAccount();
		assertTrue(FriendAPI.addFriends(app, me.username, friend.uid));
		// Adding the same friend a second time returns false.
		assertFalse(FriendAPI.addFriends(app, me.username, friend.uid));

		FriendList list = FriendAPI.getFriends(app, me.username, 0, 10).body;
		assertEquals(1, list.total);
		assertEquals(friend.uid, list.friends.get(0).uid);
		ArrayList<Account> strangers = FriendAPI.getStrangers(app, me.username, 100).body;
		assertTrue(has(strangers, stranger));
		assertFalse(has(strangers, friend));
		assertTrue(has(FriendAPI.findUser(app, me.username, friend.username).body, friend));

		// Traces come back as raw JSON, and the first entry is the friend's login action.
		JSONArray traces = FriendAPI.showTrace(app, me.username, 0).body.getJSONArray("traces");
		assertEquals(friend.uid, traces.getJSONObject(0).getInt("uid"));
		assertEquals("login", traces.getJSONObject(0).getString("action"));

		assertTrue(FriendAPI.delFriend(app, me.username, friend.uid));
		assertEquals(0, FriendAPI.getFriends(app, me.username, 0, 10).body.total);
		// Deleting a friend that is already gone returns false.
		assertFalse(FriendAPI.delFriend(app, me.username, friend.uid));
	}
}
