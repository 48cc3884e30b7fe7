/*
 * Wraps a GameHelper for Google Play Games and offers achievements, leaderboards, events and
 * quests as simple calls, each of which skips its work unless the player is signed in. One eagerly
 * created instance is shared by all callers. Its helper is built lazily from mRequestedClients and
 * the activity from UnityTool, so setRequestedClients must run before the first call to
 * getGameHelper or onCreate. Methods that use mHelper directly, such as onStart, signIn and
 * isSignedIn, need onCreate or getGameHelper to have run first. Sign-in outcomes and quest events
 * reach Unity as "code:payload" strings sent through KBGoogleService.
 */
package com.solberen.lab.googleservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.solberen.lab.core.UnityTool;

/**
 * Serves as the helper's listener, set in onCreate, and as the quest update listener, set after
 * sign-in, so it receives both sign-in results and quest completions.
 */
public class GameServices implements GameHelper.GameHelperListener, QuestUpdateListener {
	private static final String TAG = "LAB_GOOGLE_SERVICE";
	private static GameServices sInstance = new GameServices();

	/**
	 * RC_UNUSED is the request code used when launching the achievements and leaderboards screens.
	 */
	final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	final int LOGIN_STATE_CHANGED = 1;
	/**
	 * Prefix for the sign-in outcome: Unity receives "2:true" or "2:false".
	 */
	final int LOGIN_RESULT = 2;

    /**
     * Prefix for claimed-quest messages: "10:" followed by the quest id. KBGoogleService also
     * reads this field.
     */
    final int REQUEST_QUEST_REWARD = 10;
	final int QUARY_AVAILABLE_QUESTS = 11;
	
	public Quest hintQuest;
	
	// client flags are bit masks
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	/**
	 * CLIENT_ALL is the OR of the three flags: 1 | 2 | 4 = 7.
	 */
	public static final int CLIENT_ALL = 7;
	
	/**
	 * Read only when the helper is first created, so changing it afterwards has no effect on an
	 * existing helper.
	 */
	protected int mRequestedClients = CLIENT_GAMES;
	protected GameHelper mHelper;
	protected boolean mDebugLog = true;

	public static GameServices Instance() {
		return sInstance;
	}
	
	private GameServices() {

	}

	public void onConstructor() {

	}
	/**
	 * Only stores the client mask, which takes effect only if it runs before the helper exists.
	 */
	public void onConstructor(int requestedClients) {
		setRequestedClients(requestedClients);
	}
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}
	/**
	 * Creates the helper once and applies the current debug-log flag to it. Later calls return the
	 * same instance.
	 */
	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(UnityTool.getActivity(), mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}
	
	public void onCreate(Bundle b) {
		if (mHelper == null) {
			getGameHelper();
		}
		// Registers this object as the GameHelper listener that receives onSignInSucceeded and
		// onSignInFailed.
		mHelper.setup(this);
	}
	
	public void onStart() {
		mHelper.onStart(UnityTool.getActivity());

	}
	public void onStop() {
		mHelper.onStop();
	}
	public void onActivityResult(int request, int response, Intent data) {
		mHelper.onActivityResult(request, response, data);
	}
	
	public void signIn() {
		beginUserInitiatedSignIn();
	}
	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}
	public boolean isSignedIn() {
		return mHelper.isSignedIn();
	}
	
	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}
	/**
	 * Stores the flag for a helper not yet created and also passes it to an existing one, so the
	 * setting holds whichever call comes first.
	 */
	protected void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}
	
	public void showAchievementsRequested() {
		if (isSignedIn()) {
			UnityTool.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
		}
	}
	public void showLeaderboardsRequested() {
		if (isSignedIn()) {
			UnityTool.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
		}
	}

	public void unlockAchievement(String id) {
		if (isSignedIn()) {
			Log.i("gameservices", "========id:" + id);
		    Games.Achievements.unlock(getApiClient(), id);
		}
	}
	public void incrementAchievement(String id, int steps) {
		if (isSignedIn()) {
			Games.Achievements.increment(getApiClient(), id, steps);
		}
	}
	public void submitScore(String id, long score) {
		if (isSignedIn()) {
			Games.Leaderboards.submitScore(getApiClient(), id, score);
		}
	}
	
	public void signOut() {
		mHelper.signOut();
	}

	public String getAccountName() {
		String accountName = "";
		if (isSignedIn()) {
			accountName = Games.getCurrentAccountName(getApiClient());			
		} else {
			accountName = "";
		}
		return accountName;
	}
	
	public void submitEvent(String eventId, int incrementAmount) {
		if (isSignedIn()) {
			// increment the event counter
			
			int count = incrementAmount;
			// Amounts of zero or less are raised to one: 0 or -3 become 1, while 5 stays 5.
			if (incrementAmount <= 0) count = 1;
			Games.Events.increment(getApiClient(), eventId, count);
			
			Log.d("GameServices", "submitEvent:" + eventId + " , count:" + count);
		}
	}
	
	public void ClaimQuestReward(String questId) {
		// An empty quest id skips the request entirely.
		if (isSignedIn() && !questId.isEmpty()) {
			int [] quest_state = new int[] {
					Quests.SELECT_COMPLETED_UNCLAIMED };
			// Loads only quests that are completed but not yet claimed. The result goes to a
			// QuestCallback set up for reward claiming, along with the target quest id and the
			// client.
			PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(
					getApiClient(), quest_state, 0, true);
			
			QuestCallback qc = new QuestCallback();
			qc.SetOperationType(QuestCallback.OperationType.Claim_Rewards);
			qc.SetClaimedQuestId(questId);
			qc.SetGoogleApiClient(getApiClient());
			
			Log.d("GameServices", "ClaimQuestReward:" + questId);
			
			pr.setResultCallback(qc);
		}
	}
	
	public void LookUpQuest() {
		if (isSignedIn()) {
			// Opens the quest screen filtered to upcoming, accepted, open and completed quests,
			// using request code 1. KBGoogleService.onActivityResult checks the returned data for
			// a "quest" extra.
			UnityTool.getActivity().startActivityForResult(Games.Quests.getQuestsIntent(getApiClient(), new int[]{
		            Quest.STATE_UPCOMING, Quest.STATE_ACCEPTED, Quest.STATE_OPEN, Quest.STATE_COMPLETED
		    }), 1);
		}
	}
	
	public void QueryAvailableQuests() {
		if (isSignedIn()) {
			int [] quest_state = new int[] {
					Quest.STATE_ACCEPTED, Quest.STATE_OPEN };
			// Loads accepted and open quests and passes the result to a QuestCallback set up for
			// the available-quests query. No quest id is set for this query.
			PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(
					getApiClient(), quest_state, 0, true);

			QuestCallback qc = new QuestCallback();
			qc.SetOperationType(QuestCallback.OperationType.Quary_Available);

			qc.SetGoogleApiClient(getApiClient());
			
			Log.d("GameServices", "QueryAvailableQuests.");
			
			pr.setResultCallback(qc);
		}
	}
	
	protected void showAlert(String message) {
		mHelper.makeSimpleDialog(message).show();
	}
	protected void showAlert(String title, String message) {
		mHelper.makeSimpleDialog(title, message).show();
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}
	
	protected void reconnectClient() {
		mHelper.reconnectClient();
	}
	protected boolean hasSignInError() {
		return mHelper.hasSignInError();
	}
	protected GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}

	@Override
	public void onSignInFailed() {
		KBGoogleService.getInstance().sendUnityMessage(LOGIN_RESULT+":false");
	}
	@Override
	public void onSignInSucceeded() {
		// Registering here, on each successful sign-in, ties quest-completion callbacks to the
		// connected client before Unity receives "2:true".
		Games.Quests.registerQuestUpdateListener(getApiClient(), this);
		KBGoogleService.getInstance().sendUnityMessage(LOGIN_RESULT+":true");
	}
	
	@Override
	public void onQuestCompleted(Quest quest) {
		String message = 
                "You successfully completed quest " + quest.getName();
		// "12:" carries display text. REQUEST_QUEST_REWARD ("10:") below carries the quest id.
		KBGoogleService.getInstance().sendUnityMessage("12:"+message);
        // claim the current milestone, then tell Unity the quest was claimed
        Games.Quests.claim(getApiClient(), quest.getQuestId(),
                quest.getCurrentMilestone().getMilestoneId());
		// Sent as soon as the claim is issued; the claim's pending result is not waited on.
		KBGoogleService.getInstance().sendUnityMessage(REQUEST_QUEST_REWARD+":"+quest.getQuestId());
		Log.d("GameServices", "SendUnityMessage:10+"+quest.getQuestId());
    }
}
