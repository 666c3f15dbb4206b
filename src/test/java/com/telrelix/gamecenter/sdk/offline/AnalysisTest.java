/*
 * Covers event analytics. Events raised before any config is loaded reach the server once
 * AnalysisService runs, and that service also applies the server's level. writeEvent keeps or
 * drops events by Global.config.level. ConfigBiz.loadConfig takes the server's level online but
 * returns level 3 when there is no active network.
 */
package com.telrelix.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.telrelix.gamecenter.sdk.offline.api.AnalysisAPI;
import com.telrelix.gamecenter.sdk.offline.biz.ConfigBiz;
import com.telrelix.gamecenter.sdk.offline.biz.EventManager;
import com.telrelix.gamecenter.sdk.offline.models.Config;
import com.telrelix.gamecenter.sdk.offline.models.Event;
import com.telrelix.gamecenter.sdk.offline.service.AnalysisService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class AnalysisTest extends SdkTestBase {

	/**
	 * Locks the server's event list because events arrive from SDK background threads; an event
	 * matches only if both name and data are equal.
	 */
	private static boolean received(String name, String data) {
		synchronized (server.events) {
			for (JSONObject event : server.events) {
				if (name.equals(event.optString("name")) && data.equals(event.optString("data"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void eventsCachedBeforeTheConfigAreSentByTheService() throws Exception {
		Activity activity = initSdk(false);
		// Both events are raised before the service exists, and the count of 0 below shows they
		// are not in EventManager's queue yet.
		Event.sendGameClickEvent(41);
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		// Idling the main looper delivers the broadcast to any registered receiver before the
		// count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, EventManager.getInstance().getCount());

		ServiceController<AnalysisService> service = Robolectric.buildService(AnalysisService.class).create();
		await(() -> received("click", "41") && received(Intent.ACTION_PACKAGE_ADDED, "com.example.added"));
		// Running the service also loads the server's config, so Global.config.level now equals
		// the server's level.
		assertEquals(server.level, Global.config.level);
		service.destroy();
	}

	@Test
	public void eventsOutsideTheLevelAreDropped() {
		Global.config = new Config();
		// With the level set to LEVEL_CLICK, a LEVEL_PACKAGE event is not stored, while a
		// LEVEL_CLICK event is.
		Global.config.level = Event.LEVEL_CLICK;
		AnalysisAPI.writeEvent(new Event(Event.LEVEL_PACKAGE, "removed", "x"));
		assertEquals(0, EventManager.getInstance().getCount());
		AnalysisAPI.writeEvent(new Event(Event.LEVEL_CLICK, "click", "1"));
		assertEquals(1, EventManager.getInstance().getCount());
	}

	@Test
	public void configFallsBackToTheShippedFileWithoutTheServer() {
		// Setting the server's level to 1 tells an online load apart from the fallback of 3;
		// finally puts the level back to 3 for later tests.
		server.level = 1;
		try {
			assertEquals(1, new ConfigBiz(app).loadConfig().level);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
			assertEquals(3, new ConfigBiz(app).loadConfig().level);
		} finally {
			server.level = 3;
		}
	}
}
