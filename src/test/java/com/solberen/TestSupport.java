/*
 * Helpers shared by the tests. reset empties the singletons and static collections an earlier test
 * leaves behind, using reflection for fields that are not public, and points the interstitial
 * library away from any old server. server writes the given interstitials to a temporary JSON
 * file, starts a local PribeLix server on it and points the library there. waitFor drives the main
 * looper until a condition holds or fails the test. Tests call reset first, then server if they
 * need one.
 */
package com.solberen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.Games;
import com.pribelix.android.interstitial.OLAndroidInterstitialLibrary;
import com.pribelix.android.library.OlAndroidLibrary;
import com.pribelix.server.PribeLixServer;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.gcm.KOLAdapter;
import com.solberen.lab.googleservice.GameServices;
import com.solberen.lab.googleservice.KBGoogleService;
import com.solberen.lab.manager.KBNotificationMgr;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Robolectric keeps static fields from test to test: this starts each test as a new process would. */
public final class TestSupport {
	public static final String APP_KEY = "fedcba9876543210fedcba9876543210";
	/**
	 * Used by the tests as the expiry of interstitials that must stay valid.
	 */
	public static final long NEVER = 4102444800000L;

	/**
	 * Writes a static field by name, whatever its access. getDeclaredField finds only fields
	 * declared on that exact class, so an inherited name throws NoSuchFieldException.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void reset() throws Exception {
		set(UnityTool.class, "_instance", null);
		set(UnityTool.class, "_activity", null);
		set(KOLAdapter.class, "_instance", null);
		set(KBGoogleService.class, "_instance", null);
		set(KBNotificationMgr.class, "_instance", null);
		set(OlAndroidLibrary.class, "sInstance", null);
		// GameServices gets a fresh instance rather than null. It is built with access checks
		// lifted, so a non-public constructor works too.
		Constructor<GameServices> constructor = GameServices.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		set(GameServices.class, "sInstance", constructor.newInstance());
		// KBaseMgr keeps its managers in a static list. Clearing it drops those the previous test
		// left in it.
		Field managers = KBaseMgr.class.getDeclaredField("sManagers");
		managers.setAccessible(true);
		((List<?>) managers.get(null)).clear();
		// The UnityPlayer and Games stubs record messages, the signed-in account, achievements,
		// scores, events and quests in static fields, and each is emptied here.
		UnityPlayer.messages.clear();
		Games.account = null;
		Games.unlocked.clear();
		Games.increments.clear();
		Games.scores.clear();
		Games.events.clear();
		Games.Quests.quests.clear();
		Games.Quests.claimedMilestones.clear();
		// Until server is called, requests go to port 9 on loopback rather than to a server from
		// an earlier test.
		OLAndroidInterstitialLibrary.SERVER_URL = "http://127.0.0.1:9/";
	}

	/** The server stand-in on a free loopback port, holding the given interstitials for APP_KEY. */
	public static PribeLixServer server(String interstitials) throws Exception {
		// The file holds {"<APP_KEY>": <interstitials>} as UTF-8, so the given array is served for
		// the test key. deleteOnExit removes the file when the JVM ends.
		File data = File.createTempFile("interstitials", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), ("{\"" + APP_KEY + "\": " + interstitials + "}").getBytes(StandardCharsets.UTF_8));
		// Port 0 asks for a free port, and getUrl gives the address the library must then use.
		PribeLixServer server = new PribeLixServer(0, data.getPath());
		OLAndroidInterstitialLibrary.SERVER_URL = server.getUrl();
		return server;
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms make the five seconds. The condition is checked before each round,
		// so one that already holds returns at once. Each round idles the main looper so that
		// posted callbacks run.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}
}
