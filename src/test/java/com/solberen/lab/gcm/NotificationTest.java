/*
 * Tests notifications posted through KCommonUtilities, checked on Robolectric's shadow
 * NotificationManager. The cases are Unity's local pushes with JSON extras and a sound, cancelling
 * by string id and seed, and GCM intents handled by KGCMIntentService. A message must become a
 * notification, and a registration must reach a local PribeLix server. Each test starts from reset
 * and a launched BaseActivity.
 */
package com.solberen.lab.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pribelix.server.PribeLixServer;
import com.solberen.TestSupport;
import com.solberen.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private BaseActivity mActivity;
	private ShadowNotificationManager mNotifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		mNotifications = shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Intent opened(Notification n) {
		// The saved intent inside the content PendingIntent is what a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void localPushFromUnityPostsWithExtrasAndSound() {
		// Delay 0, notification id 7 and extras as a JSON string. The number 3 under "level" must
		// come back on the tap intent as the string "3".
		KCommonUtilities.localPushFromUnity("Your crops are ready", 0, 7, "{\"sound\":\"harvest\",\"level\":3}");
		Notification n = mNotifications.getNotification(7);
		assertEquals("Solberen Lab", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your crops are ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The sound name must become an android.resource URI in the raw folder of package
		// com.solberen.soda.
		assertEquals("android.resource://com.solberen.soda/raw/harvest", n.sound.toString());
		assertEquals(BaseActivity.class.getName(), opened(n).getComponent().getClassName());
		assertEquals("3", opened(n).getStringExtra("level"));
		// Posting again under id 7 must leave the new extras, level "4", on that id's tap intent.
		KCommonUtilities.localPushFromUnity("Your crops are ready again", 0, 7, "{\"level\":4}");
		assertEquals("4", opened(mNotifications.getNotification(7)).getStringExtra("level"));

		// Extras that are not valid JSON must not stop the post: the notification appears with no
		// extras on its intent.
		KCommonUtilities.localPushFromUnity("Come back", 0, 8, "{not json");
		assertNull(opened(mNotifications.getNotification(8)).getExtras());
	}

	@Test
	public void cancelNotificationCancelsOnlyItsPair() {
		// Same string id with seeds 1 and 2 gives two different derived ids, so cancelling seed 1
		// leaves only "Second".
		KCommonUtilities.Notify("daily", 1, "First", 0);
		KCommonUtilities.Notify("daily", 2, "Second", 0);
		KCommonUtilities.CancelNotification("daily", 1);
		assertEquals(1, mNotifications.size());
		assertEquals("Second", mNotifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cancelling all must empty the shadow manager.
		KCommonUtilities.CancelAllNotification();
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void pushMessagePostsItsBody() throws Exception {
		// A GCM RECEIVE intent with a "body" extra, delivered by starting the service as the
		// system would.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "Double coins today");
		Robolectric.buildService(KGCMIntentService.class, push).create().startCommand(0, 1);
		// The notification is awaited rather than checked at once, since it may be posted
		// asynchronously.
		TestSupport.waitFor(() -> mNotifications.size() == 1);
		assertEquals("Double coins today", mNotifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void registrationReachesTheServer() throws Exception {
		// setUp starts no server, so this test starts its own and stops it in finally, even when
		// an assertion fails.
		PribeLixServer server = TestSupport.server("[]");
		try {
			Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42");
			Robolectric.buildService(KGCMIntentService.class, registration).create().startCommand(0, 1);
			TestSupport.waitFor(() -> server.registrations.size() == 1);
			// The registration id and the app key must reach the server under regId and appKey.
			assertEquals("reg-42", server.registrations.get(0).getString("regId"));
			assertEquals(TestSupport.APP_KEY, server.registrations.get(0).getString("appKey"));
		} finally {
			server.stop();
		}
	}
}
