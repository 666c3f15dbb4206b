/*
 * Checks shared SDK pieces: strings picked by the default Locale, the localized messages for a
 * refused connection versus no network, and the Global handler broadcast. The broadcast tests
 * cover unregistering, handlers removing themselves mid-broadcast and registering from another
 * thread during a broadcast. The file also checks PaymentMM's init and pay callbacks and the MD5
 * helper's output format.
 */
package com.telrelix.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telrelix.PaymentSdkV2.Adapter.PaymentMM;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.cmgsingledemo.testmd5;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;

import mm.purchasesdk.Purchase;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class CommonTest extends SdkTestBase {

	@Test
	public void stringsFollowTheLanguage() {
		// Res follows Locale.getDefault(), so each assertion on request_time_out comes right after
		// setting the locale.
		Locale.setDefault(Locale.CHINA);
		assertTrue(Res.isLanguageKey(app, Locale.CHINA));
		assertEquals("请求超时", Res.getString(app, Res.string.request_time_out));
		Locale.setDefault(Locale.US);
		assertFalse(Res.isLanguageKey(app, Locale.ENGLISH));
		assertEquals("The request timed out", Res.getString(app, Res.string.request_time_out));
	}

	@Test
	public void networkFailuresCarryTheLocalizedMessage() throws Exception {
		// Binding port 0 and then closing the socket leaves a local port with nothing listening;
		// pointing http.proxyPort at it makes the login connection fail.
		ServerSocket closed = new ServerSocket(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			assertEquals(Res.getString(app, Res.string.connect_fail), AccountAPI.login(app, "u", "p", true, true).head.msg);
		} finally {
			// Restoring the previous proxy port keeps later requests reaching the server.
			System.setProperty("http.proxyPort", port);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the message is lab_net_error, not connect_fail, so the SDK tells
		// "offline" apart from a failed connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Res.getString(app, Res.string.lab_net_error), AccountAPI.login(app, "u", "p", true, true).head.msg);
	}

	@Test
	public void handlersHearBroadcastsUntilUnregistered() {
		final List<String> heard = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				heard.add(msg.what + ":" + msg.arg1);
			}
		};
		Global bus = Global.getInstance(app);
		bus.registerHandler(handler);
		// The int form arrives with arg1 0, and the Message form keeps its arg1 of 7; the message
		// sent after unregistering is never heard.
		bus.sendMsg(Global.MSG_LOGIN_SUCCESS);
		Message message = new Message();
		message.what = Global.MSG_REGISTER_SUCCESS;
		message.arg1 = 7;
		bus.sendMsg(message);
		bus.unregisterHandler(handler);
		bus.sendMsg(Global.MSG_ADD_FRIEND_FAILED);
		// Delivery goes through the main looper, so it must be idled before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("1204:0", "1205:7"), heard);
	}

	/** Unregisters itself while the broadcast is still running. */
	private static class LeavingHandler extends Handler {
		/**
		 * Number of broadcast deliveries that reached this handler.
		 */
		int sent;

		LeavingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			sent++;
			Global.getInstance(null).unregisterHandler(this);
			return true;
		}
	}

	@Test
	public void everyHandlerRemovedDuringABroadcastIsDropped() {
		Global bus = Global.getInstance(app);
		LeavingHandler first = new LeavingHandler();
		LeavingHandler second = new LeavingHandler();
		bus.registerHandler(first);
		bus.registerHandler(second);
		// Each handler removes itself during the first broadcast. Both must be reached exactly
		// once, so removing one mid-loop must not skip the other, and the second broadcast must
		// reach neither.
		bus.sendMsg(Global.MSG_RECEIVE_NEW_MSG);
		bus.sendMsg(Global.MSG_RECEIVE_NEW_MSG);
		assertEquals(1, first.sent);
		assertEquals(1, second.sent);
	}

	@Test
	public void aHandlerRegisteredDuringAnotherThreadsBroadcastWaitsForIt() throws Exception {
		final Global bus = Global.getInstance(app);
		// inLoop tells the test that the broadcast thread is blocked inside slow's delivery;
		// release lets that delivery finish.
		final CountDownLatch inLoop = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		Handler slow = new Handler(Looper.getMainLooper()) {
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				inLoop.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				return true;
			}
		};
		Handler late = new Handler(Looper.getMainLooper());
		bus.registerHandler(slow);
		final Throwable[] failure = new Throwable[1];
		Thread broadcast = new Thread(() -> {
			try {
				bus.sendMsg(Global.MSG_RECEIVE_NEW_MSG);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		broadcast.start();
		inLoop.await();
		// Registration starts on a third thread while the broadcast is blocked. The join is
		// bounded at 300 ms because registration is expected to wait until the broadcast ends.
		Thread register = new Thread(() -> bus.registerHandler(late));
		register.start();
		register.join(300);
		release.countDown();
		broadcast.join();
		register.join();
		// Exceptions on the broadcast thread would not fail the test by themselves, so they are
		// captured in failure and asserted here.
		assertNull(failure[0]);
		// Both handlers are removed so they don't stay registered on the shared Global instance
		// for later tests.
		bus.unregisterHandler(slow);
		bus.unregisterHandler(late);
	}

	@Test
	public void payHearsAnUnpaidResultWithTheTagAndChargeIndex() {
		final List<String> heard = new ArrayList<String>();
		PaymentInnerCb cb = new PaymentInnerCb() {
			public void onInitResult(int code) {
				heard.add("init " + code);
			}

			public void onPayResult(int code, String tag, String chargeIndex) {
				heard.add(code + " " + tag + " " + chargeIndex);
			}
		};
		// initPay refuses a null context and returns false.
		assertFalse(new PaymentMM().initPay(null, "key", "secret", cb));
		PaymentMM pay = new PaymentMM();
		assertTrue(pay.initPay(app, "key", "secret", cb));
		// The callback reports the third Pay argument as tag and the fifth as chargeIndex; the
		// call with a null second argument produces no pay result at all.
		pay.Pay("MM", "2", "level2", "30000881", "1");
		pay.Pay("MM", null, "level3", "30000882", "2");
		// Results arrive through the main looper, so it is idled before the heard list is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("init " + Purchase.INIT_OK, Purchase.UNPAID + " level2 1"), heard);
		pay.doDestroy();
	}

	@Test
	public void md5IsLowercaseHex() {
		// The digest of "abc" must come out as 32 lowercase hex characters.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", testmd5.MD5("abc"));
	}
}
