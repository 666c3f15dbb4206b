// The start: plays the Unity game's part and no more. It starts the game-center server stand-in of
// stubs/ on loopback, creates an Activity under Robolectric and drives SingleAPI as a game does.
// Run it with: mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.service.AnalysisService;
import com.unity3d.player.UnityPlayer;

import gamecenter.GameCenterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void play() throws Exception {
		// Start the server before initAPI so the SDK's first requests find it listening.
		GameCenterServer server = GameCenterServer.start();
		// Set before any SDK call, so every check already sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SingleAPI.initAPI(activity, 1, 1, 1);
		// As Android would, build and start the service that initAPI asked for.
		Intent started = shadowOf(activity).getNextStartedService();
		ServiceController<AnalysisService> service = Robolectric.buildService(AnalysisService.class, started)
				.create().startCommand(0, 1);

		// Poll up to 100 × 100 ms = 10 s; an empty JSON string means no account has arrived yet.
		for (int i = 0; i < 100 && SingleAPI.getCurrentAccountJson().isEmpty(); i++) {
			Thread.sleep(100);
		}
		System.out.println("Current account: " + SingleAPI.getCurrentAccountJson());

		SingleAPI.getRankData(1200, 10, "OnRank");
		SingleAPI.commitConsumeScore("10");
		// Wait up to 10 s for both answers, rank data and consume result, to reach
		// UnityPlayer.messages.
		for (int i = 0; i < 100 && UnityPlayer.messages.size() < 2; i++) {
			Thread.sleep(100);
		}
		System.out.println("Unity received:");
		for (String[] message : UnityPlayer.messages) {
			System.out.println("  " + message[0] + "." + message[1] + " <- " + message[2]);
		}

		// Tear down in reverse order of start: API, then service (which interrupts its send loop),
		// then server.
		SingleAPI.finalizeAPI();
		service.destroy();
		server.stop();
	}
}
