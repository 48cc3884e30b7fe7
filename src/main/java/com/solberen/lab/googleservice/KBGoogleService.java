/*
 * Receives numbered commands as Android Messages and forwards each one to the shared GameServices
 * instance. It also passes the host activity's lifecycle calls and activity results on to
 * GameServices. The GameServices reference is set only in onInit(), so until then every command
 * logs, returns a default or does nothing. Results go back to Unity through sendUnityMessage as
 * "code:payload" strings, including quest states read from activity results.
 */
package com.solberen.lab.googleservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.games.quest.Quest;
import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.KMessageParams;

public class KBGoogleService extends KBaseMgr {
	static KBGoogleService _instance;
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static KBGoogleService getInstance() {
		if(_instance==null)
            _instance = new KBGoogleService();
        return _instance;
	}
	
	private KBGoogleService() {
		// Marks the manager as initialised as soon as it is constructed; mInited is inherited from
		// KBaseMgr.
		mInited = true;
	}
	
    /**
     * Values of Message.what that handleMessage dispatches on. Codes 17 to 20 have no case there,
     * so messages with those codes are ignored.
     */
    public final int CALL_LoginGameServices    		= 10;
    public final int CALL_LogoutGameServices   		= 11;
    public final int CALL_ShowLeaderboard      		= 12;
    public final int CALL_ShowAchievements     		= 13;
    public final int CALL_UnlockAchievement    		= 14;
    public final int CALL_IncrementAchievement 		= 15;
    public final int CALL_SubmitScore          		= 16;
    public final int CALL_GetAccountName       		= 17;
    public final int CALL_ResetAchievements    		= 18;
    public final int CALL_ResetAchievement     		= 19;
    public final int CALL_ResetLeaderboard     		= 20;
    
    public final int CALL_SubmitEvent				= 21;
    public final int CALL_ClaimQuestReward			= 22;
    public final int CALL_LookUpQuest				= 23;
    public final int CALL_QuaryAvailableQuests		= 24;
    
	@Override
	public void handleMessage(Message msg) {
		// Parameters arrive in msg.obj. Where an index is given, 0 is the first argument and 1 the
		// second; for example, SubmitScore reads the id at 0 and the score as a long at 1.
		KMessageParams kp = (KMessageParams)msg.obj;

        switch(msg.what) {
            case CALL_LoginGameServices:		LoginGameServices();	break;
            case CALL_LogoutGameServices:		LogoutGameServices();	break;
            case CALL_ShowLeaderboard:			ShowLeaderboard();		break;
            case CALL_ShowAchievements:			ShowAchievements();		break;
            case CALL_UnlockAchievement:		UnlockAchievement(  kp.getString());		break;
            case CALL_IncrementAchievement:		IncrementAchievement(kp.getString(0),kp.getInt(1));		break;
            case CALL_SubmitScore:				SubmitScore(kp.getString(0),kp.getLong(1));		break;
            
            case CALL_SubmitEvent:				SubmitEvent(kp.getString(),kp.getInt(1));	break;
            case CALL_ClaimQuestReward:			ClaimQuestReward(kp.getString());	break;
            case CALL_LookUpQuest:				LookUpQuest();	break;
            case CALL_QuaryAvailableQuests:		QuaryAvailableQuests();	break;

            default:
                break;
        }
	}

	protected GameServices gameServices;

	public void LoginGameServices() {
		if(gameServices!=null) {
			// getGameHelper creates the helper if onCreate has not run yet. InitActivity then
			// gives it this manager's activity before sign-in starts.
			gameServices.getGameHelper().InitActivity(getActivity());
			gameServices.signIn();
		}
		else {
			Log.i("GameServices","android native gameServices is null !");	
		}
	}
	public void LogoutGameServices() {
		if(gameServices!=null) {
			gameServices.signOut();
		}
		else {
			Log.i("GameServices","android native gameServices is null !");	
		}
	}
	public void ShowLeaderboard() {
		if(gameServices!=null) {
			gameServices.showLeaderboardsRequested();
		}
		else {
			Log.i("GameServices","android native gameServices is null !");	
		}
	}
	public boolean IsSignInGameServices() {
		// Reports false, without logging, when GameServices is not yet set.
		return gameServices!=null? gameServices.isSignedIn():false;
	}
	public void ShowAchievements() {
		if(gameServices!=null) {
			gameServices.showAchievementsRequested();
		}
		else {
			Log.i("GameServices","android native gameServices is null !");	
		}
	}
	public void UnlockAchievement(String achievementId) {
		if(gameServices!=null) {
			gameServices.unlockAchievement(achievementId);
		}
		else {
			Log.i("GameServices","android native gameServices is null !");	
		}
	}
	public void IncrementAchievement(String achievementId, int incrementAmount) {
		if(gameServices!=null) {
			gameServices.incrementAchievement(achievementId,incrementAmount);
		}
		else {
			Log.i("GameServices","android native gameServices is null !");	
		}
	}
	public void SubmitScore(String leaderboardId,long score) {
		if(gameServices!=null) {
			gameServices.submitScore(leaderboardId,score);
		}
		else {			
			Log.i("GameServices","android native gameServices is null !");
		}
	}
	public void SubmitEvent(String eventId, int incrementAmount) {
		if(gameServices!=null) {
			gameServices.submitEvent(eventId,incrementAmount);
		}
		else {			
			Log.i("GameServices","android native gameServices is null !");
		}
	}

	/**
	 * Returns the empty string when GameServices is not set or the player is not signed in.
	 */
	public String GetAccountName() {
		String accountName = "";
		if(gameServices!=null) {
			accountName = gameServices.getAccountName();
		}
		else {			
			Log.i("GameServices","android native gameServices is null !");
		}
		return accountName;
	}

	public void ResetAchievements() {
	}
	public void ResetAchievement(String achievementId) {
	}
	public void ResetLeaderboard(String leaderboardId) {
	}
	
	public void ClaimQuestReward(String questId) {
		if(gameServices!=null) {
			gameServices.ClaimQuestReward(questId);
		}
		else {
			Log.i("GameServices","android native gameServices is null !");
		}
	}

	public void LookUpQuest() {
		if(gameServices!=null) {
			gameServices.LookUpQuest();
		}
		else {
			Log.i("GameServices","android native gameServices is null !");
		}
	}	

	public void QuaryAvailableQuests() {
		if(gameServices!=null) {
			gameServices.QueryAvailableQuests();
		}
		else {
			Log.i("GameServices","android native gameServices is null !");
		}
	}	

//-------------------------------------
	@Override
	public void onInit() {
		// Binds to the GameServices singleton. This must come before onInit(int), onCreate and any
		// command, all of which skip their work while the reference is null.
		if(gameServices==null)
			gameServices = GameServices.Instance();
	}
	
	@Override
	public void onInit(int requestedClients) {
		// Stores the client mask only if onInit() ran first. It must also come before onCreate,
		// which builds the helper from that mask.
		if(gameServices!=null) 
			gameServices.onConstructor(requestedClients);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    if(gameServices!=null)
	        gameServices.onCreate(savedInstanceState);
    }
	
	@Override
    protected void onStart() {
		if(gameServices!=null) 
			gameServices.onStart();
    }
	
	@Override
	protected void onResume() {
		/* do nothing */
	}
	
	@Override
	protected void onStop() {
		if(gameServices!=null) 
			gameServices.onStop();
	}
	
	@Override
	protected void onDestroy() {
    }

	@Override
	protected void onActivityResult(int request, int response, Intent data) { 
		if(gameServices!=null) {
			// The helper handles every result first. The quest handling below then runs for any
			// request code whose data carries a "quest" extra.
			gameServices.onActivityResult(request,response,data);
			Log.d("GameServices", "onActivityResult");
			if (data != null && data.getExtras() != null) {
				Quest q = data.getParcelableExtra("quest");
				// A completed quest produces "10:" plus its id, the same message onQuestCompleted
				// sends. An accepted quest produces a "12:" text message. Other states, or a
				// missing quest, send nothing.
				if (q != null && q.getState() == Quest.STATE_COMPLETED) {
					Log.d("GameServices", "onActivityResult, ClaimQuestReward: " + q.getQuestId());
					
					KBGoogleService.getInstance().sendUnityMessage(gameServices.REQUEST_QUEST_REWARD+":"+q.getQuestId());
					Log.d("GameServices", "SendUnityMessage:10+"+q.getQuestId());
				} else if (q != null && q.getState() == Quest.STATE_ACCEPTED) {
					showQuestAccepted(q.getName());
					Log.d("GameServices", "onActivityResult, Quest Accepted: " + q.getQuestId());
				}
			}
		} 
	}

	private void showQuestAccepted(String name) {
		if(gameServices!=null) {
            // For a quest named Daily, Unity receives "12:Quest Daily accepted".
            final String message = "Quest "+name+" accepted";
            Log.d("GameServices", message);
            KBGoogleService.getInstance().sendUnityMessage("12:"+message);
		}
		
	}
	
}
