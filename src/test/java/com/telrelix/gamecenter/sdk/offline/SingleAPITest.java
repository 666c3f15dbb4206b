/*
 * Drives SingleAPI through its whole lifecycle: init and finalize with AnalysisService started and
 * stopped, calls made before init, fast login, and rank, coin, plan and team data sent to Unity as
 * status/data JSON. It also covers the gamebox, which is opened through the browser, through
 * Google Play or through its launcher activity, depending on what is installed. Most tests start
 * from initSdk, which waits for init's background work. Unity's last payload for each callback is
 * read through unity(...).
 */
package com.telrelix.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.biz.EventManager;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.Config;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.service.AnalysisService;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;
import com.unity3d.player.UnityPlayer;

import gamecenter.GameCenterServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Locale;

public class SingleAPITest extends SdkTestBase {

	@Test
	public void initLogsInAutomaticallyAndFinalizeLogsOut() throws Exception {
		Activity activity = initSdk(true);
		// Init starts AnalysisService from the activity.
		assertEquals(AnalysisService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Account account = AccountAPI.getCurrentAccount();
		assertNotNull(server.user(account.username));
		assertEquals(account.token.value, AccountAPI.getToken(activity, account.username).value);
		// Init also stores the gamebox package name in the base config under pkg_gamebox.
		assertEquals(GameCenterServer.GAMEBOX_PKG, Utils.getInfo(activity, "pkg_gamebox", null));

		SingleAPI.finalizeAPI();
		// finalizeAPI stops the service and clears the current account; the token ends in the
		// background, hence the poll.
		assertEquals(AnalysisService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertNull(AccountAPI.getCurrentAccount());
		await(() -> !AccountAPI.keepToken(activity, account.username));
	}

	@Test
	public void otherInitOverloadsSetTheLocaleAndLoginChoice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With a third argument of 2 the default locale becomes US and, with the final false,
		// nobody is logged in; the two-int overload below sets CHINA and does log in.
		SingleAPI.initAPI(activity, 1, 1, 2, false);
		await(() -> Global.gameboxApp != null);
		assertEquals(Locale.US, Locale.getDefault());
		assertNull(AccountAPI.getCurrentAccount());

		SingleAPI.initAPI(activity, 1, 1);
		await(() -> Global.curAccount != null);
		assertEquals(Locale.CHINA, Locale.getDefault());
	}

	@Test
	public void nothingHappensBeforeInit() {
		// Before initAPI every call here does nothing visible: no Unity message, no started
		// activity, no login record, and a null or empty result.
		assertNull(SingleAPI.fastLogin());
		assertEquals("", SingleAPI.getRankData(100, 10, "OnRank"));
		SingleAPI.commitConsumeScore("1");
		SingleAPI.openGamebox();
		SingleAPI.downloadGamebox();
		SingleAPI.finalizeAPI();
		assertTrue(UnityPlayer.messages.isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(AccountAPI.getLastLoginRecord(app));
	}

	@Test
	public void fastLoginRegistersThenReusesTheRecordAndNeedsAPassword() throws Exception {
		Activity activity = initSdk(false);
		// With no stored records, the first fastLogin registers a new server user; the second
		// reuses that record, so the server's user count stays the same.
		Protocol<Account> first = SingleAPI.fastLogin();
		assertNotNull(server.user(first.body.username));
		int users = server.users.size();

		Protocol<Account> second = SingleAPI.fastLogin();
		assertEquals(first.body.username, second.body.username);
		assertEquals(users, server.users.size());
		// Without a password, AccountBiz.fastLogin returns null.
		assertNull(new AccountBiz(activity).fastLogin(first.body.username, null));
	}

	@Test
	public void rankDataHoldsThePointsSentByProvince() throws Exception {
		initSdk(true);
		int uid = AccountAPI.getCurrentAccount().uid;
		// 2500 points are submitted, and Unity receives OnRank with status 1 and this user first
		// in data.rank.
		SingleAPI.getRankData(2500, 10, "OnRank");
		JSONObject rank = new JSONObject(unity("OnRank"));
		assertEquals(1, rank.getInt("status"));
		assertEquals(uid, rank.getJSONObject("data").getJSONArray("rank").getJSONObject(0).getInt("uid"));

		// The four-argument form takes an extra leading value and returns the rank object itself,
		// not the status wrapper; the test reads the return value, where this user now shows 300
		// points.
		String raw = SingleAPI.getRankData(7, 300, 10, null);
		JSONObject first = new JSONObject(raw).getJSONArray("rank").getJSONObject(0);
		assertEquals(uid, first.getInt("uid"));
		assertEquals(300, first.getInt("point"));
	}

	@Test
	public void rankDataTellsNotLoginFromNetError() throws Exception {
		initSdk(false);
		SingleAPI.getRankData(10, 10, "OnRank");
		// Without a login the callback gets status -2. The test then waits until an account
		// appears, so no background login can refill it after it is cleared.
		assertEquals("{\"status\":-2,\"data\":\"not login\"}", unity("OnRank"));
		await(() -> Global.curAccount != null);

		Global.curAccount = null;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no login and no network the status becomes -1 ("net error") instead of -2.
		shadowOf(cm).setActiveNetworkInfo(null);
		SingleAPI.getRankData(10, 10, "OnRank");
		assertEquals("{\"status\":-1,\"data\":\"net error\"}", unity("OnRank"));
	}

	@Test
	public void commitConsumeScoreSpendsCoinsOrRegisters() throws Exception {
		initSdk(true);
		String name = AccountAPI.getCurrentAccount().username;
		SingleAPI.commitConsumeScore("30");
		await(() -> unity("commitScoreCallback") != null);
		// The new account's balance drops by 30 to 70, as reported both to Unity and by showCoin.
		assertEquals("{\"status\":1,\"data\":{\"joycoin\":70}}", unity("commitScoreCallback"));
		assertEquals(70, AccountAPI.showCoin(app));

		// Clearing old messages makes the next await wait for the new reply, not the previous one.
		UnityPlayer.messages.clear();
		SingleAPI.commitConsumeScore("500");
		await(() -> unity("commitScoreCallback") != null);
		// Spending more than the balance gives status -3 and leaves the server balance at 70.
		assertEquals("{\"status\":-3,\"data\":\"not enough coins\"}", unity("commitScoreCallback"));
		assertEquals(70, server.user(name).joyCoin);

		Global.curAccount = null;
		AccountAPI.clearAllLoginRecord(app);
		// With no account and no records, the call registers and logs in a new account, whose
		// server balance is START_COINS when checked.
		SingleAPI.commitConsumeScore("1");
		await(() -> Global.curAccount != null);
		assertEquals(GameCenterServer.START_COINS, server.user(AccountAPI.getCurrentAccount().username).joyCoin);
	}

	@Test
	public void planAndTeamDataGoToUnity() throws Exception {
		initSdk(true);
		int uid = AccountAPI.getCurrentAccount().uid;
		String plan = SingleAPI.getPlanData("OnPlan");
		// getPlanData returns the JSON and also sends the same string to Unity.
		assertEquals(uid, new JSONObject(plan).getJSONObject("data").getInt("uid"));
		assertEquals(plan, unity("OnPlan"));
		// The team list of this fresh account is empty.
		assertTrue(SingleAPI.getUserInfo("OnTeam").contains("\"team\":[]"));

		Global.curAccount = null;
		// Without a login the method returns an empty string, while Unity gets status -3 with
		// empty data.
		assertEquals("", SingleAPI.getPlanData("OnPlan"));
		assertEquals("{\"status\":-3,\"data\":\"\"}", unity("OnPlan"));
	}

	@Test
	public void gameboxDownloadsWhenMissingAndOpensWhenInstalled() throws Exception {
		Activity activity = initSdk(false);
		// A fresh config at level 3 lets the gamebox events below be counted, one per show or
		// download.
		Global.config = new Config();
		Global.config.level = 3;
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		assertTrue(!SingleAPI.isInstallGamebox());

		// With neither the gamebox nor Play installed, showing the gamebox records an event and
		// opens downUrl in the browser.
		SingleAPI.showGamebox(null, 1, 2);
		await(() -> EventManager.getInstance().getCount() == 1);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Global.gameboxApp.downUrl, browser.getDataString());

		PackageInfo play = new PackageInfo();
		play.packageName = Global.GOOGLE_PLAY_PKG_NAME;
		// Once the Play package is present, the download opens googlePlayUrl in an intent pinned
		// to Play instead.
		pm.installPackage(play);
		SingleAPI.downloadGamebox(3);
		await(() -> EventManager.getInstance().getCount() == 2);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Global.GOOGLE_PLAY_PKG_NAME, store.getPackage());
		assertEquals(Global.gameboxApp.googlePlayUrl, store.getDataString());

		ComponentName main = new ComponentName(GameCenterServer.GAMEBOX_PKG, GameCenterServer.GAMEBOX_PKG + ".Main");
		// Giving the gamebox package a MAIN/LAUNCHER activity provides the launch intent that
		// opening an app needs.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		assertTrue(SingleAPI.isInstallGamebox());
		Bundle bundle = new Bundle();
		bundle.putString("from", "game");
		// The bundle travels as extras on the launch intent, and opening the installed gamebox
		// still records an event, bringing the count to 3.
		SingleAPI.showGamebox(bundle, 4);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(main, opened.getComponent());
		assertEquals("game", opened.getStringExtra("from"));
		assertEquals(3, EventManager.getInstance().getCount());
		SingleAPI.openGamebox();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void downloadGameboxUsesTheCachedEntry() throws Exception {
		Activity activity = initSdk(false);
		App cached = new App();
		cached.downUrl = "http://cache.example/box.apk";
		// A gamebox entry already in Global.apps under GAMEBOX_APP_ID supplies the download URL.
		Global.apps.put(Global.GAMEBOX_APP_ID, cached);
		SingleAPI.downloadGamebox();
		assertEquals(cached.downUrl, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void messagesReachUnity() {
		// getJsonString puts JSON data in as an object and plain text as a quoted string.
		assertEquals("{\"status\":1,\"data\":{\"a\":1}}", SingleAPI.getJsonString(1, "{\"a\":1}"));
		assertEquals("{\"status\":-1,\"data\":\"net error\"}", SingleAPI.getJsonString(-1, "net error"));
		SingleAPI.sendCommitResult(1, "{}");
		SingleAPI.sendMessageToUnity("OnHello", "hi");
		// Each Unity message is stored as [object, callback, payload], and the first one is
		// addressed to JavaInterface.
		String[] first = UnityPlayer.messages.get(0);
		assertEquals("JavaInterface", first[0]);
		// sendCommitResult replies on the CALL_BACK_COMMIT_SCORE_NAME callback.
		assertEquals("{\"status\":1,\"data\":{}}", unity(SingleAPI.CALL_BACK_COMMIT_SCORE_NAME));
		assertEquals("hi", unity("OnHello"));
	}
}
