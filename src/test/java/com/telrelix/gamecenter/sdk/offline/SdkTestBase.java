package com.telrelix.gamecenter.sdk.offline;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.biz.EventManager;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.unity3d.player.UnityPlayer;

import gamecenter.GameCenterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts the server stand-in once and resets the SDK's process-wide state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static GameCenterServer server;
	protected Application app;

	@Before
	public void resetSdk() throws Exception {
		// The server is static and started once, then shared by every test in the JVM.
		if (server == null) {
			server = GameCenterServer.start();
		}
		app = RuntimeEnvironment.getApplication();
		// External storage reads as mounted so the avatar cache paths can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Static SDK state outlives a test in the same process, so it is reset here.
		Global.gameContext = null;
		Global.curAccount = null;
		Global.config = null;
		Global.gameboxApp = null;
		Global.apps.clear();
		Global.GAMEBOX_PKG_NAME = GameCenterServer.GAMEBOX_PKG;
		UnityPlayer.messages.clear();
		// Reflection clears the private statics so each test builds a new receiver and
		// EventManager.
		setStatic(SingleAPI.class, "receiver", null);
		setStatic(EventManager.class, "mInstance", null);
	}

	/** Lets the SDK's background threads of this test end before the next test starts. */
	@After
	public void awaitSdkThreads() throws Exception {
		await(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Only threads whose own class is under com.telrelix. are waited on; plain
				// java.lang.Thread objects never match.
				if (thread.isAlive() && thread.getClass().getName().startsWith("com.telrelix.")) {
					return false;
				}
			}
			return true;
		});
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds, then checks once more and fails if
		// still unmet.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** An Activity with the SDK started on it, once initAPI's background work is done. */
	protected Activity initSdk(boolean autoLogin) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SingleAPI.initAPI(activity, 1, 1, 1, autoLogin);
		// When autoLogin is false, only gameboxApp is waited for.
		await(() -> Global.gameboxApp != null && (!autoLogin || Global.curAccount != null));
		return activity;
	}

	/** A new account on the server, logged in through the SDK. */
	protected Account newAccount() {
		return AccountAPI.quickReg(app).body;
	}

	/** The last message that Unity received for the callback. */
	protected static String unity(String callback) {
		// Keeps the last match; null when the callback never received anything.
		String last = null;
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages) {
				if (message[1].equals(callback)) {
					last = message[2];
				}
			}
		}
		return last;
	}
}
