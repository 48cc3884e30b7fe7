/*
 * Tests KBGoogleService's Play Games calls against the Games stub. Cases cover sign-in with and
 * without an account, and scores, achievements and events reaching Games only when signed in.
 * Others cover claiming and listing quests, quest screen results and completions, keeping sign-in
 * over stop and start, and GSUtil's error dialogs. Calls go in as Unity sends them: a message on
 * the service's handler with its arguments in a KMessageParams. The main looper is then idled so
 * the call runs before any assertion. assertUnity compares the full list of Unity messages, each
 * with the SolberenLab.OnLabMessage prefix added.
 */
package com.solberen.lab.googleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quest;
import com.solberen.TestSupport;
import com.solberen.activity.BaseActivity;
import com.solberen.lab.core.KMessageParams;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleServiceTest {
	private ActivityController<BaseActivity> mController;
	private KBGoogleService mService;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		mController = Robolectric.buildActivity(BaseActivity.class).setup();
		mService = KBGoogleService.getInstance();
	}

	/** Hands a call over as Unity does, and lets the main thread run it. */
	private void call(int what, String... args) {
		// obtainMessage and sendMessage only post to the handler, so nothing runs until the main
		// looper is idled.
		mService.sendMessage(mService.obtainMessage(what, new KMessageParams(args)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signIn() {
		// Setting an account lets sign-in succeed. The sign-in message is then cleared, so later
		// assertUnity calls see only the test's own messages.
		Games.account = "player@example.com";
		call(mService.CALL_LoginGameServices);
		UnityPlayer.messages.clear();
	}

	private static void assertUnity(String... messages) {
		// Adds the prefix in place, in the varargs array that belongs to this call.
		for (int i = 0; i < messages.length; i++)
			messages[i] = "SolberenLab.OnLabMessage:" + messages[i];
		assertEquals(Arrays.asList(messages), UnityPlayer.messages);
	}

	@Test
	public void signInWithAnAccount() {
		Games.account = "player@example.com";
		call(mService.CALL_LoginGameServices);
		// Message 2 reports the sign-in outcome as true or false.
		assertUnity("2:true");
		assertEquals("player@example.com", mService.GetAccountName());
	}

	@Test
	public void signInWithoutAnAccountFailsWithDialog() {
		call(mService.CALL_LoginGameServices);
		assertUnity("2:false");
		// A failed sign-in must show an alert dialog and leave the account name empty, not null.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", mService.GetAccountName());
	}

	@Test
	public void callsReachGamesOnlyWhenSignedIn() {
		// Before sign-in these calls must be dropped without reaching Games.
		call(mService.CALL_SubmitScore, "board", "900");
		call(mService.CALL_UnlockAchievement, "first_win");
		assertTrue(Games.scores.isEmpty());
		assertTrue(Games.unlocked.isEmpty());

		signIn();
		call(mService.CALL_SubmitScore, "board", "900");
		call(mService.CALL_UnlockAchievement, "first_win");
		// The increment of 3 must be stored as given. The event call with "0" must still count the
		// event once.
		call(mService.CALL_IncrementAchievement, "ten_wins", "3");
		call(mService.CALL_SubmitEvent, "played", "0");
		assertEquals(Long.valueOf(900), Games.scores.get("board"));
		assertTrue(Games.unlocked.contains("first_win"));
		assertEquals(Integer.valueOf(3), Games.increments.get("ten_wins"));
		assertEquals(Integer.valueOf(1), Games.events.get("played"));

		// Logging out must leave the service reporting that it is not signed in.
		call(mService.CALL_LogoutGameServices);
		assertFalse(mService.IsSignInGameServices());
	}

	@Test
	public void questsAreClaimedAndListed() {
		Games.Quests.quests.add(new Quest("q1", "Slay", Quest.STATE_COMPLETED, "m1"));
		Games.Quests.quests.add(new Quest("q2", "Fish", Quest.STATE_OPEN, "m2"));
		signIn();

		// An empty quest id matches no quest, so nothing is claimed and Unity gets no message.
		call(mService.CALL_ClaimQuestReward, "");
		assertUnity();
		// Claiming q1 must claim its milestone m1 and report "10:q1".
		call(mService.CALL_ClaimQuestReward, "q1");
		assertTrue(Games.Quests.claimedMilestones.contains("m1"));
		assertUnity("10:q1");

		UnityPlayer.messages.clear();
		call(mService.CALL_QuaryAvailableQuests);
		// Only the open quest q2 is listed, not the completed q1.
		assertUnity("11:[{\"id\":\"q2\",\"name\":\"Fish\"}]");
	}

	@Test
	public void questResultsAndCompletionsReachUnity() {
		signIn();
		Quest slay = new Quest("q1", "Slay", Quest.STATE_COMPLETED, "m1");
		ShadowActivity activity = shadowOf(mController.get());
		// LookUpQuest opens a screen for a result. Returning the completed quest from it is
		// reported as 10:q1.
		call(mService.CALL_LookUpQuest);
		Intent screen = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("quest", slay));
		call(mService.CALL_LookUpQuest);
		screen = activity.getNextStartedActivityForResult().intent;
		// An accepted quest must be reported as message 12 with readable text.
		activity.receiveResult(screen, Activity.RESULT_OK,
				new Intent().putExtra("quest", new Quest("q2", "Fish", Quest.STATE_ACCEPTED, "m2")));
		// A completion reported through the Games listener must send message 12, then claim the
		// quest, so Unity hears 10:q1 again and m1 is claimed.
		Games.Quests.listener.onQuestCompleted(slay);
		assertUnity("10:q1", "12:Quest Fish accepted", "12:You successfully completed quest Slay", "10:q1");
		assertTrue(Games.Quests.claimedMilestones.contains("m1"));
	}

	@Test
	public void userStaysSignedInAfterStopAndStart() {
		signIn();
		// Stopping the activity must leave the service not signed in. Restarting must sign in
		// again without another login call.
		mController.pause().stop();
		assertFalse(mService.IsSignInGameServices());
		mController.restart().resume();
		assertTrue(mService.IsSignInGameServices());
	}

	@Test
	public void errorDialogs() {
		Activity activity = mController.get();
		// SUCCESS needs no dialog, so none is made.
		assertNull(GSUtil.getErrorDialog(ConnectionResult.SUCCESS, activity, 0, null));
		boolean[] cancelled = {false};
		// The one-element array lets the lambda record that the cancel listener ran.
		AlertDialog dialog = (AlertDialog) GSUtil.getErrorDialog(ConnectionResult.NETWORK_ERROR, activity, 0, d -> cancelled[0] = true);
		assertEquals("Network error", shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(com.solberen.soda.R.string.common_google_play_services_network_error_text),
				shadowOf(dialog).getMessage().toString());
		dialog.show();
		// Dialog.cancel calls its cancel listener through a posted message, so the looper is idled
		// before the check.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled[0]);
	}
}
