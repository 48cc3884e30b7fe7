/* Stand-in for Play Games' QuestUpdateListener (not served by any registry here). */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
