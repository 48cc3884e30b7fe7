/*
 * Handles the result of a Play Games quest load in one of two ways, chosen by the operation type
 * set beforehand. A claim claims the current milestone of the quest whose id matches the stored
 * one and tells Unity. A listing sends Unity the id and name of each loaded quest as one JSON
 * array. The three setters must be called before the result arrives, since onResult reads only
 * these fields. The result is released after either branch has run.
 */
package com.solberen.lab.googleservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.Quests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the quests that GameServices loads: claims the reward of one quest, or reports the
 * available quests to Unity as "11:" followed by a JSON array of {"id", "name"}.
 */
public class QuestCallback implements ResultCallback<Quests.LoadQuestsResult> {
	public enum OperationType { Claim_Rewards, Quary_Available }

	private OperationType mOperationType;
	private String mClaimedQuestId;
	private GoogleApiClient mGoogleApiClient;

	public void SetOperationType(OperationType type) {
		mOperationType = type;
	}

	public void SetClaimedQuestId(String questId) {
		mClaimedQuestId = questId;
	}

	public void SetGoogleApiClient(GoogleApiClient client) {
		mGoogleApiClient = client;
	}

	@Override
	public void onResult(Quests.LoadQuestsResult result) {
		GameServices services = GameServices.Instance();
		if (mOperationType == OperationType.Claim_Rewards) {
			for (Quest quest : result.getQuests()) {
				// String equality is used, so an empty, null or unknown mClaimedQuestId matches
				// nothing, and then nothing is claimed and Unity gets no message.
				if (quest.getQuestId().equals(mClaimedQuestId)) {
					// Claims the milestone that was current when the quests loaded. Unity then
					// gets REQUEST_QUEST_REWARD and the id joined by a colon, for example "10:q1".
					Games.Quests.claim(mGoogleApiClient, quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
					KBGoogleService.getInstance().sendUnityMessage(services.REQUEST_QUEST_REWARD + ":" + quest.getQuestId());
				}
			}
		} else if (mOperationType == OperationType.Quary_Available) {
			JSONArray quests = new JSONArray();
			try {
				for (Quest quest : result.getQuests())
					quests.put(new JSONObject().put("id", quest.getQuestId()).put("name", quest.getName()));
			} catch (JSONException e) {
				// A JSONException is rethrown unchecked, so no partial list reaches Unity.
				throw new IllegalStateException(e);
			}
			// JSONArray's toString gives compact JSON, for example
			// "11:[{\"id\":\"q2\",\"name\":\"Fish\"}]".
			KBGoogleService.getInstance().sendUnityMessage(services.QUARY_AVAILABLE_QUESTS + ":" + quests);
		}
		result.release();
	}
}
