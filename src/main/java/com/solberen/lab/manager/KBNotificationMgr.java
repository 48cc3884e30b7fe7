/*
 * Singleton manager that turns Unity's notification requests into local notifications on the
 * current activity. Each notification gets either an id from the caller or one derived from a
 * string id and a seed. Derived-id notifications are cancelled through the system
 * NotificationManager by recomputing that same id.
 */
package com.solberen.lab.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.gcm.KCommonUtilities;

/**
 * Posts and cancels the local notifications that Unity asks for through KCommonUtilities.
 */
public class KBNotificationMgr extends KBaseMgr {
	private static KBNotificationMgr _instance;

	public static synchronized KBNotificationMgr getInstance() {
		if ( _instance == null )
		{
			_instance = new KBNotificationMgr();
		}
		return _instance;
	}

	protected KBNotificationMgr()
	{
		super();
		// Set at construction, since this manager has no separate initialisation step.
		mInited = true;
	}

	public void notify(String message, int timedelay, int pid, Bundle extras)
	{
		KCommonUtilities.generateNotification(getActivity(), message, timedelay, pid, extras);
	}

	public void notify(String id, int seed, String text, int delay)
	{
		KCommonUtilities.generateNotification(getActivity(), text, delay, notificationId(id, seed), null);
	}

	public void cancelNotification(String id, int seed)
	{
		// Recomputes the id that notify(id, seed, ...) used, so only that id and seed pair is
		// cancelled.
		getNotificationManager().cancel(notificationId(id, seed));
	}

	public void clearAllNotification()
	{
		getNotificationManager().cancelAll();
	}

	/**
	 * Never negative, since generateNotification gives a negative id one of its own.
	 */
	private static int notificationId(String id, int seed)
	{
		// Mixing in the seed gives ("daily", 1) and ("daily", 2) different ids. The multiply may
		// overflow and wrap, and the mask then clears the sign bit, so a sum of -5 becomes
		// 2147483643.
		return (id.hashCode() * 31 + seed) & Integer.MAX_VALUE;
	}

	private NotificationManager getNotificationManager()
	{
		return (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
