/*
 * Robolectric tests of OlInterstitial against a local PribeLix server that holds two interstitials
 * for the test key. They cover syncing a placement and showing it until its shows run out, showing
 * stored items when the server is down or downloads fail, refusing a wrong key, and session events
 * with an app-open show once per session. setUp resets static state, starts the server and takes
 * the library's interstitial. The helpers play the WebView finishing its load, read the ids in the
 * local database, filter server events by type and fetch the player's inbox.
 */
package com.pribelix.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pribelix.android.interstitial.DatabaseHandler;
import com.pribelix.android.interstitial.Interstitial;
import com.pribelix.android.interstitial.OLAndroidInterstitialLibrary;
import com.pribelix.android.interstitial.OLInterstitialReturnList;
import com.pribelix.server.PribeLixServer;
import com.solberen.TestSupport;
import com.solberen.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OlInterstitialTest {
	private static final String KEY = TestSupport.APP_KEY;
	/**
	 * Two interstitials as the server sends them, with HTML escaped as entities: id 1 allows two
	 * shows on placement_1 and id 2 allows five on app_open, and both use the NEVER expiry.
	 */
	private static final String TWO = "[{\"id\":1,\"placement\":\"placement_1\",\"maxShows\":2,\"pHash\":\"h1\",\"expiry\":" + TestSupport.NEVER
			+ ",\"contentHtml\":\"&lt;p&gt;Hi &amp; welcome&lt;/p&gt;\"},"
			+ "{\"id\":2,\"placement\":\"app_open\",\"maxShows\":5,\"pHash\":\"h2\",\"expiry\":" + TestSupport.NEVER
			+ ",\"contentHtml\":\"&lt;p&gt;Welcome back&lt;/p&gt;\"}]";

	private PribeLixServer mServer;
	private BaseActivity mActivity;
	private OlInterstitial mInterstitial;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		mServer = TestSupport.server(TWO);
		mInterstitial = OlAndroidLibrary.getInstance().getInterstitial();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private BaseActivity launch() {
		mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		return mActivity;
	}

	/** Plays the renderer: the page has loaded, and the interstitial's activity starts. */
	private Intent rendered() {
		WebView view = mInterstitial.mWebView;
		// Reports 100 percent progress to the chrome client the interstitial set on its WebView,
		// which is what leads it to start its activity. The result is null if no activity was
		// started.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private List<Integer> stored() {
		return new DatabaseHandler(mActivity).getAllNotifIdsFromLocalDB();
	}

	private List<String> events(String type) {
		List<String> found = new ArrayList<>();
		// Iterates over a copy, so events the server adds meanwhile cannot disturb the loop.
		for (JSONObject event : new ArrayList<>(mServer.events)) {
			// Each matching event is reduced to its session id, so both counts and session
			// comparisons can be made on the result.
			if (event.optString("eventType").equals(type)) found.add(event.optString("sessionId"));
		}
		return found;
	}

	private List<JSONObject> inbox() throws InterruptedException {
		final List<JSONObject> inbox = new ArrayList<>();
		OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer("player1", KEY, "", new OLInterstitialReturnList() {
			public void onSuccess(ArrayList<JSONObject> list) { inbox.addAll(list); }
			public void onFailure() {}
		});
		// Waits until the asynchronous callback has delivered at least one entry. An empty inbox
		// or a failure fails the wait once its time runs out.
		TestSupport.waitFor(() -> !inbox.isEmpty());
		return inbox;
	}

	@Test
	public void usePlacementSyncsAndShowsUntilTheLastShow() throws Exception {
		launch();
		// Item 9 is stored before the sync but the server does not list it, so the sync must drop
		// it and leave only ids 1 and 2.
		new DatabaseHandler(mActivity).addInterstitialToLocalDB(new Interstitial(9, "placement_3", "gone", "h9", 1, 0, TestSupport.NEVER));

		mInterstitial.usePlacement("player1", OlInterstitial.PLACEMENT_1, KEY, new Intent("com.solberen.SHOW"), mActivity);
		TestSupport.waitFor(() -> mInterstitial.mWebView != null);
		assertEquals(Arrays.asList(1, 2), stored());
		Intent shown = rendered();
		// The entity-escaped HTML must arrive unescaped in the show intent.
		assertEquals("<p>Hi & welcome</p>", shown.getStringExtra(OlInterstitial.HTML_CONTENT));
		assertEquals("h1", shown.getStringExtra(OlInterstitial.PHASH));
		assertEquals(2, shown.getIntExtra(OlInterstitial.MAX_SHOWS, 0));
		assertEquals(1, shown.getIntExtra(OlInterstitial.INTERSTITIAL_ID, 0));
		// After the first show the server records one Read event and the local copy's remaining
		// shows fall from 2 to 1.
		TestSupport.waitFor(() -> events("Read").size() == 1);
		assertEquals(1, new DatabaseHandler(mActivity).getInterstitialUsingNotifIdFromLocalDB(1).getMax_Shows());
		assertEquals(1, inbox().get(0).getInt("read"));

		WebView first = mInterstitial.mWebView;
		// A second use, even with an empty player id, gives the last allowed show. The server then
		// sees Re-Read and the item leaves the local database, so only id 2 remains.
		mInterstitial.usePlacement("", OlInterstitial.PLACEMENT_1, KEY, new Intent("com.solberen.SHOW"), mActivity);
		TestSupport.waitFor(() -> mInterstitial.mWebView != first);
		assertEquals("h1", rendered().getStringExtra(OlInterstitial.PHASH));
		TestSupport.waitFor(() -> events("Re-Read").size() == 1);
		assertEquals(Arrays.asList(2), stored());
		// Requests go out in order, so the deletion has reached the server before this asks.
		assertEquals(1, inbox().size());
	}

	@Test
	public void storedOneShowsWithServerDownAndBadKeyShowsNothing() throws Exception {
		launch();
		// With the server stopped, only the item stored below can be shown.
		mServer.stop();
		new DatabaseHandler(mActivity).addInterstitialToLocalDB(new Interstitial(3, "feedback", "&lt;b&gt;Rate us&lt;/b&gt;", "h3", 3, 0, TestSupport.NEVER));

		// This key is refused before anything loads, as mWebView is still null straight after the
		// call with no waiting.
		mInterstitial.usePlacement("player1", OlInterstitial.PLACEMENT_FEEDBACK, "short-key", new Intent("com.solberen.SHOW"), mActivity);
		assertNull(mInterstitial.mWebView);

		// With the right key the stored item is shown, even though the server cannot be reached.
		mInterstitial.usePlacement("player1", OlInterstitial.PLACEMENT_FEEDBACK, KEY, new Intent("com.solberen.SHOW"), mActivity);
		TestSupport.waitFor(() -> mInterstitial.mWebView != null);
		assertEquals("<b>Rate us</b>", rendered().getStringExtra(OlInterstitial.HTML_CONTENT));
	}

	@Test
	public void storedOneIsShownOnceAfterPendingDownloadsFail() throws Exception {
		mServer.stop();
		// The new server lists ids 1, 7 and 8 with no content. Id 1 is already stored locally, so
		// only the downloads for 7 and 8 are pending.
		mServer = TestSupport.server("[{\"id\":1},{\"id\":7},{\"id\":8}]");
		launch();
		new DatabaseHandler(mActivity).addInterstitialToLocalDB(new Interstitial(1, "placement_1", "Hi", "h1", 3, 0, TestSupport.NEVER));

		mInterstitial.usePlacement("player1", OlInterstitial.PLACEMENT_1, KEY, new Intent("com.solberen.SHOW"), mActivity);
		TestSupport.waitFor(() -> mInterstitial.mWebView != null);
		WebView shown = mInterstitial.mWebView;
		// Requests go out in order, so both downloads have failed before this answers.
		inbox();
		// The same WebView remains, so the failed downloads caused no second show, and the stored
		// item's shows fell once, from 3 to 2.
		assertSame(shown, mInterstitial.mWebView);
		assertEquals(2, new DatabaseHandler(mActivity).getInterstitialUsingNotifIdFromLocalDB(1).getMax_Shows());
	}

	@Test
	public void sessionEventsAndAppOpenOnceASession() throws Exception {
		// Registers for app open on the application before any activity exists.
		mInterstitial.registerForAppOpen(new Intent("com.solberen.SHOW"), KEY, RuntimeEnvironment.getApplication());
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		mActivity = controller.get();
		TestSupport.waitFor(() -> mInterstitial.mWebView != null);
		Intent appOpen = rendered();
		assertEquals("h2", appOpen.getStringExtra(OlInterstitial.PHASH));
		// An activity started from a non-activity context, such as the application passed above,
		// needs FLAG_ACTIVITY_NEW_TASK on Android.
		assertTrue((appOpen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		long installed = OlAndroidLibrary.getInstance().getSettings(mActivity).getLibraryInstallTime();
		// The install time the library reports must be the one kept in the OL_Prefs_Keys
		// preferences.
		assertEquals(installed, mActivity.getSharedPreferences("OL_Prefs_Keys", 0).getLong("OL_LIBRARY_INSTALL_DATE", 0));
		WebView first = mInterstitial.mWebView;
		// Gaining window focus must bring the Start count to two without showing the app-open item
		// again in the same session.
		controller.windowFocusChanged(true);
		TestSupport.waitFor(() -> events("Start").size() == 2);
		assertSame(first, mInterstitial.mWebView);

		// Leaving and coming back opens a new session, so app open shows again. The Stop and the
		// first two Resumes carry the first session's id, and the third Resume carries a new one.
		controller.pause().stop().restart().resume();
		TestSupport.waitFor(() -> mInterstitial.mWebView != first);
		TestSupport.waitFor(() -> events("Resume").size() == 3);
		String session = events("Create").get(0);
		assertEquals(Arrays.asList(session), events("Stop"));
		List<String> resumes = events("Resume");
		assertEquals(Arrays.asList(session, session), resumes.subList(0, 2));
		assertNotEquals(session, resumes.get(2));
	}
}
