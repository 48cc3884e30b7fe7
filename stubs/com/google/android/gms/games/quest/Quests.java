/*
 * Stand-in for Play Games' Quests (not served by any registry here): it holds the quests that a
 * run gives it and the milestones claimed, and loads them by selector.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Quests {
	/** Completed quests whose current milestone is not claimed yet. */
	public static final int SELECT_COMPLETED_UNCLAIMED = 101;

	public final List<Quest> quests = new ArrayList<Quest>();
	public final Set<String> claimedMilestones = new HashSet<String>();
	public QuestUpdateListener listener;

	public interface LoadQuestsResult {
		List<Quest> getQuests();

		void release();
	}

	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] selectors, int sortOrder, boolean forceReload) {
		final List<Quest> found = new ArrayList<Quest>();
		for (Quest quest : quests) {
			for (int selector : selectors) {
				boolean unclaimed = quest.getState() == Quest.STATE_COMPLETED
						&& !claimedMilestones.contains(quest.getCurrentMilestone().getMilestoneId());
				if (selector == quest.getState() || (selector == SELECT_COMPLETED_UNCLAIMED && unclaimed)) {
					found.add(quest);
					break;
				}
			}
		}
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult() {
			public List<Quest> getQuests() {
				return found;
			}

			public void release() {
				found.clear();
			}
		});
	}

	public void claim(GoogleApiClient client, String questId, String milestoneId) {
		claimedMilestones.add(milestoneId);
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] selectors) {
		return new Intent("com.google.android.gms.games.VIEW_QUESTS").putExtra("selectors", selectors);
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener listener) {
		this.listener = listener;
	}
}
