/*
 * Does Unity's part for one short run: launches BaseActivity under Robolectric with the stand-ins,
 * makes a handful of the calls that Unity's scripts make, and prints what comes back.
 * Run: mvn -B -q test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.solberen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.pribelix.android.interstitial.OLAndroidInterstitialLibrary;
import com.pribelix.android.library.OlAndroidLibrary;
import com.pribelix.android.library.OlInterstitial;
import com.pribelix.server.PribeLixServer;
import com.solberen.activity.BaseActivity;
import com.solberen.lab.core.KMessageParams;
import com.solberen.lab.core.KPlatform;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.gcm.KCommonUtilities;
import com.solberen.lab.googleservice.KBGoogleService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android framework inside the JVM, so BaseActivity, its managers and the
 * main looper all run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		PribeLixServer server = new PribeLixServer(0, "example/interstitials.json");
		// The URL is set before the activity is built, so every request
		// OLAndroidInterstitialLibrary sends from here on reaches this local server.
		OLAndroidInterstitialLibrary.SERVER_URL = server.getUrl();
		Games.account = "player@example.com";
		// setup() drives the activity through create, start and resume, and BaseActivity passes
		// each of these steps to every registered manager through KBaseMgr.
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

		KBGoogleService google = KBGoogleService.getInstance();
		// The call only queues a message on the manager's main-looper Handler, with the arguments
		// as strings in msg.obj the way Unity sends them. Nothing runs until the looper is idled
		// below.
		google.sendMessage(google.obtainMessage(google.CALL_LoginGameServices, new KMessageParams()));
		google.sendMessage(google.obtainMessage(google.CALL_SubmitScore, new KMessageParams("high_scores", "1200")));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Play Games scores: " + Games.scores);

		System.out.println("Device info: " + KPlatform.getDeviceInfo());

		KCommonUtilities.localPushFromUnity("Your energy is full", 60, 1, "{\"sound\":\"default\"}");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("Notifications posted: " + shadowOf(notifications).size());

		OlInterstitial interstitial = OlAndroidLibrary.getInstance().getInterstitial();
		// The development or distribution app key is chosen by UnityTool.isLabDev().
		String appKey = UnityTool.getCGStringR(UnityTool.isLabDev() ? "PribeLix.Dev_appKey" : "PribeLix.Dis_appKey");
		interstitial.usePlacement("player1", OlInterstitial.PLACEMENT_1, appKey, new Intent("com.solberen.SHOW_INTERSTITIAL"), activity);
		// This polls at most 250 times, 20 ms apart, which is about five seconds. The requests run
		// on the library's background thread and their answers are posted to the main looper,
		// which runs here only when it is idled. The loop ends as soon as the server has recorded
		// a "Read" event.
		for (int i = 0; i < 250 && !opened(server); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Interstitial opened: " + opened(server));

		System.out.println("Unity received:");
		// These are the messages the managers passed to Unity during the run, in the order they
		// were sent.
		for (String message : UnityPlayer.messages)
			System.out.println("  " + message);
		server.stop();
	}

	/**
	 * This reads a snapshot of the server's events through toArray. optString returns "" for an
	 * event without an eventType, so such events never match "Read".
	 */
	private static boolean opened(PribeLixServer server) {
		for (JSONObject event : server.events.toArray(new JSONObject[0]))
			if (event.optString("eventType").equals("Read"))
				return true;
		return false;
	}
}
