/*
 * Checks three things after a launch of BaseActivity: it becomes UnityTool's activity, the Play
 * Games manager has its sign-in client, and an activity result carrying a quest is forwarded to
 * Unity as a quest-reward message.
 */
package com.solberen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.quest.Quest;
import com.solberen.TestSupport;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.googleservice.GameServices;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void launchBindsActivityMakesManagersAndForwardsCalls() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

		assertSame(activity, UnityTool.getActivity());
		// onInit and onCreate reached the Play Games manager, which set up its sign-in helper.
		assertNotNull(GameServices.Instance().getGameHelper().getApiClient());

		// A completed quest returned from a screen must reach Unity as reward message 10 with its
		// id.
		Intent result = new Intent().putExtra("quest", new Quest("q1", "Slay", Quest.STATE_COMPLETED, "m1"));
		// Only the newest Unity message is checked, so messages sent during the launch do not
		// matter.
		activity.onActivityResult(1, Activity.RESULT_OK, result);
		assertEquals("SolberenLab.OnLabMessage:10:q1", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}
}
