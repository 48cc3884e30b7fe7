/*
 * Tests UnityTool after a BaseActivity launch in setup. A manager's message must reach the
 * UnityPlayer stub with the SolberenLab.OnLabMessage prefix. Config values, string resources,
 * resource ids and the manifest's LAB_IS_DEV flag must be read, and an unknown config key must
 * throw.
 */
package com.solberen.lab.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import com.solberen.TestSupport;
import com.solberen.activity.BaseActivity;
import com.solberen.lab.manager.KBNotificationMgr;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityToolTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The launch binds the activity that UnityTool reads from, as BaseActivityTest checks.
		Robolectric.buildActivity(BaseActivity.class).setup();
	}

	@Test
	public void messageReachesUnity() {
		KBNotificationMgr.getInstance().sendUnityMessage("hello");
		// Equality with the whole list also proves the launch itself sent Unity no messages.
		assertEquals(Arrays.asList("SolberenLab.OnLabMessage:hello"), UnityPlayer.messages);
	}

	@Test
	public void readsConfigResourcesAndManifest() {
		assertEquals("release", UnityTool.getCGStringR("PribeLix.Dis_chanel"));
		assertTrue(UnityTool.getCGBooleanR("PribeLix.lab_enabled"));
		assertEquals("Solberen Lab", UnityTool.getString("string.app_name"));
		// A bare name without the "string." prefix must give 0.
		assertEquals(0, UnityTool.getResId("app_name"));
		// The manifest sets LAB_IS_DEV to false; without it UnityTool would say true.
		assertFalse(UnityTool.isLabDev());
		// A missing config key must throw Resources.NotFoundException rather than give null or a
		// default.
		try {
			UnityTool.getCGStringR("PribeLix.no_such_key");
			fail();
		} catch (Resources.NotFoundException expected) {
		}
	}
}
