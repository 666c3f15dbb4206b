/*
 * Runs the account API against the test GameCenterServer: registration, login and logout, stored
 * login records, token renewal, profile changes and avatars. Most tests check both what the SDK
 * returns and what the server recorded through server.user. They also rely on reg and quickReg
 * (via newAccount) leaving the new account logged in, with a login record and token stored, so
 * getCurrentAccount and getToken work right after.
 */
package com.telrelix.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.FriendAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.Token;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountAPITest extends SdkTestBase {

	@Test
	public void regMakesTheAccountWithItsPasswordAndLogsIn() {
		// A successful registration returns the account in body and stores the password and email
		// on the server.
		Protocol<Account> reg = AccountAPI.reg(app, "alice", "secret", "alice@mail.test", "Alice", 0);
		assertEquals("alice", reg.body.username);
		assertEquals("secret", server.user("alice").password);
		assertEquals("alice@mail.test", server.user("alice").email);
		assertTrue(AccountAPI.isUsernameExists(app, "alice"));
		assertFalse(AccountAPI.isUsernameExists(app, "nobody"));
		assertTrue(AccountAPI.isEmailExists(app, "alice@mail.test"));
		assertFalse(AccountAPI.isEmailExists(app, "nobody@mail.test"));

		// Reusing a taken username fails even with a different email: head.status is -2 and body
		// is null, so callers must check head before reading body.
		Protocol<Account> taken = AccountAPI.reg(app, "alice", "other", "other@mail.test", "", 1);
		assertNull(taken.body);
		assertEquals(-2, taken.head.status);
	}

	@Test
	public void loginMakesTheAccountCurrentAndLogoutEndsItsToken() throws Exception {
		AccountAPI.reg(app, "bob", "pw", null, "Bob", 1);
		// Clears the session left by reg, so the current account seen next comes from login.
		Global.curAccount = null;
		AccountAPI.login(app, "bob", "pw", true, false);
		assertEquals("bob", AccountAPI.getCurrentAccount().username);
		// SingleAPI exposes the same current account as JSON, checked here only by its username
		// field.
		assertTrue(SingleAPI.getCurrentAccountJson().contains("\"username\":\"bob\""));

		AccountAPI.logout(app);
		assertNull(AccountAPI.getCurrentAccount());
		assertEquals("", AccountAPI.getCurrentAccountJson());
		// Logout ends the server token in the background, so the test polls until keepToken fails
		// instead of asserting at once.
		await(() -> !AccountAPI.keepToken(app, "bob"));
	}

	@Test
	public void wrongPasswordDropsTheStoredRecord() {
		AccountAPI.reg(app, "carol", "pw", null, "Carol", 0);
		// Registration alone is enough to store a login record for the name.
		assertNotNull(AccountAPI.getLoginRecord(app, "carol"));

		// A wrong password gives status -1 with a null body, and also removes the stored record
		// for that username.
		Protocol<Account> login = AccountAPI.login(app, "carol", "bad", true, true);
		assertEquals(-1, login.head.status);
		assertNull(login.body);
		assertNull(AccountAPI.getLoginRecord(app, "carol"));
	}

	@Test
	public void loginRecordsAreSortedAndTheLastLoginFollowsDeletions() {
		Account first = newAccount();
		Account second = newAccount();
		// The last-login record is the account created most recently.
		assertEquals(second.username, AccountAPI.getLastLoginRecord(app).username);
		ArrayList<Account> records = AccountAPI.getLoginRecords(app);
		// The record list puts the earlier account first.
		assertEquals(first.username, records.get(0).username);
		assertEquals(second.username, records.get(1).username);
		assertEquals(first.password, AccountAPI.getLoginRecord(app, first.username).password);
		// An empty username matches no record.
		assertNull(AccountAPI.getLoginRecord(app, ""));

		AccountAPI.deleteLoginRecord(app, second.username);
		assertNull(AccountAPI.getLoginRecord(app, second.username));
		// Deleting the second account's record moves the last login back to the remaining account.
		assertEquals(first.username, AccountAPI.getLastLoginRecord(app).username);
		// Even after the stored last-login name is deleted, getLastLoginRecord still returns the
		// remaining record.
		AccountAPI.deleteLastLoginUsername(app);
		assertEquals(first.username, AccountAPI.getLastLoginRecord(app).username);

		AccountAPI.clearAllLoginRecord(app);
		// After clearing, the list is null rather than empty, and the last-login username is gone
		// too.
		assertNull(AccountAPI.getLoginRecords(app));
		assertNull(new AccountBiz(app).getLastLoginUsername());
	}

	@Test
	public void keepTokenExtendsItAndAFailedKeepLeavesTheOldToken() throws Exception {
		Account account = newAccount();
		Token before = AccountAPI.getToken(app, account.username);
		// The pause lets the clock move on, so a renewed expiry can be strictly later than the old
		// one.
		Thread.sleep(5);
		assertTrue(AccountAPI.keepToken(app, account.username));
		Token kept = AccountAPI.getToken(app, account.username);
		// Renewing keeps the token value and only pushes expiredTime forward.
		assertEquals(before.value, kept.value);
		assertTrue(kept.expiredTime > before.expiredTime);

		AccountAPI.logoutWithoutThread(app);
		assertNull(AccountAPI.getCurrentAccount());
		// logoutWithoutThread needs no polling. The failed keep afterwards leaves the locally
		// stored expiry at its last renewed value.
		assertFalse(AccountAPI.keepToken(app, account.username));
		assertEquals(kept.expiredTime, AccountAPI.getToken(app, account.username).expiredTime);
	}

	@Test
	public void userInfoIsFetchedWithTheStoredToken() {
		Account other = newAccount();
		Account me = newAccount();
		// Both calls use the token stored for me.username; the second one looks up another user by
		// uid.
		assertEquals(me.uid, AccountAPI.getUserInfo(app, me.username).body.uid);
		assertEquals(other.username, FriendAPI.getAccountInfo(app, me.username, other.uid).body.username);
	}

	@Test
	public void profileChangesReachTheServerAndTheRecords() {
		Account account = newAccount();
		String name = account.username;
		// The nickname change reaches both the server and the in-memory current account.
		assertTrue(AccountAPI.updateUserInfo(app, name, "Neo", -1, -1, ""));
		assertEquals("Neo", server.user(name).nickname);
		assertEquals("Neo", AccountAPI.getCurrentAccount().nickname);
		assertTrue(AccountAPI.updateCityInfo(app, name, 31));
		assertEquals(31, server.user(name).province);
		// Choosing a city adds the key "city" to hasSelectInfos on the current account.
		assertTrue(AccountAPI.getCurrentAccount().hasSelectInfos.contains("city"));
		assertTrue(AccountAPI.updateSysAvatar(app, name, 4));
		assertEquals(4, server.user(name).systemAvatar);

		// A password change is accepted only with the right old password, and it rewrites the
		// stored login record as well as the server's copy.
		assertTrue(AccountAPI.updatePassword(app, name, account.password, "newpw"));
		assertEquals("newpw", server.user(name).password);
		assertEquals("newpw", AccountAPI.getLoginRecord(app, name).password);
		assertFalse(AccountAPI.updatePassword(app, name, "wrong", "other"));

		// Renaming needs the current password. It moves the login record and token to the new
		// name, drops the old record, and updates the current account.
		assertTrue(AccountAPI.updateUsername(app, name, name + "x", "newpw"));
		assertNotNull(server.user(name + "x"));
		assertNull(AccountAPI.getLoginRecord(app, name));
		assertNotNull(AccountAPI.getLoginRecord(app, name + "x"));
		assertNotNull(AccountAPI.getToken(app, name + "x"));
		assertEquals(name + "x", AccountAPI.getCurrentAccount().username);
	}

	@Test
	public void avatarsAreDownloadedCachedAndUploaded() throws Exception {
		Account account = newAccount();
		assertEquals(13, AccountAPI.getSysAvatarCount(app));
		// A null path means system avatar 3 is not cached yet. getAvatar then fetches a
		// 32-pixel-wide image, after which a path exists and the reported system-avatar count
		// changes from 13 to 1.
		assertNull(AccountAPI.getAvatarPath(app, null, 3));
		assertEquals(32, AccountAPI.getAvatar(app, null, 3).getWidth());
		assertNotNull(AccountAPI.getAvatarPath(app, "", 3));
		assertEquals(1, AccountAPI.getSysAvatarCount(app));

		// A 2x2 PNG is written straight into the avatar cache, so a width of 2 from getAvatar
		// proves the cached file was read for avatar 5.
		File cached = new File(Environment.getExternalStorageDirectory(), ".telrelix/users/avatar/5.png");
		FileOutputStream out = new FileOutputStream(cached);
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(2, AccountAPI.getAvatar(app, null, 5).getWidth());

		// The custom upload returns the new avatar URL, which the server and the current account
		// both hold; that URL, with index 0, then resolves to the uploaded 2-pixel image.
		Protocol<String> custom = AccountAPI.updateCustomAvatart(app, account.username, cached);
		assertEquals(server.user(account.username).avatar, custom.body);
		assertEquals(custom.body, AccountAPI.getCurrentAccount().avatar);
		assertEquals(2, AccountAPI.getAvatar(app, custom.body, 0).getWidth());
		assertNotNull(AccountAPI.getAvatarPath(app, custom.body, 0));

		// The web upload returns the URL in a map under "url" and updates the current account the
		// same way.
		HashMap<String, String> web = AccountAPI.uploadAvatarFromWeb(app, account.username, cached).body;
		assertEquals(server.user(account.username).avatar, web.get("url"));
		assertEquals(web.get("url"), AccountAPI.getCurrentAccount().avatar);
	}
}
