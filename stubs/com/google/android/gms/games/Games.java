/*
 * Stand-in for Play Games services (not served by any registry here; a sign-in service is not
 * rebuilt). It keeps in memory the account that a run signs in with, unlocked achievements,
 * increments, best scores and event counts; its screens are intents for the activity to start.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.quest.Quests;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final Object API = "Games.API";

	/** The account a run signs in with; null makes connecting fail with SIGN_IN_REQUIRED. */
	public static String account;
	public static final Set<String> unlocked = new HashSet<String>();
	public static final Map<String, Integer> increments = new HashMap<String, Integer>();
	public static final Map<String, Long> scores = new HashMap<String, Long>();
	public static final Map<String, Integer> events = new HashMap<String, Integer>();

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final EventsApi Events = new EventsApi();
	public static final Quests Quests = new Quests();

	static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	private static void add(Map<String, Integer> counts, String id, int amount) {
		Integer count = counts.get(id);
		counts.put(id, (count == null ? 0 : count) + amount);
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		checkConnected(client);
		return account;
	}

	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
		client.disconnect();
	}

	public static class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			unlocked.add(id);
		}

		public void increment(GoogleApiClient client, String id, int steps) {
			checkConnected(client);
			add(increments, id, steps);
		}
	}

	public static class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public void submitScore(GoogleApiClient client, String id, long score) {
			checkConnected(client);
			Long best = scores.get(id);
			if (best == null || score > best)
				scores.put(id, score);
		}
	}

	public static class EventsApi {
		public void increment(GoogleApiClient client, String id, int count) {
			checkConnected(client);
			add(events, id, count);
		}
	}
}
