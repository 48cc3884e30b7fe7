/*
 * Builds status-bar notifications for push messages and forwards local-notification requests from
 * Unity to KBNotificationMgr. Every generateNotification overload ends in the five-argument form.
 * That form resolves the icon and app_name through UnityTool.getResId, so UnityTool must be able
 * to reach an Activity. Extras sent with a push are copied onto the launch Intent for
 * NOTIFICATION_CLASS, and a "sound" extra selects either the default sound or a raw resource by
 * name. localPushFromUnity turns a JSON object string into a Bundle of string values before
 * handing it on.
 */
package com.solberen.lab.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solberen.activity.BaseActivity;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.manager.KBNotificationMgr;

import java.util.Iterator;

import org.json.JSONObject;

public final class KCommonUtilities {

    // Class to launch when user clicks a notification
    public static Class<?> NOTIFICATION_CLASS = BaseActivity.class;
    
    // Config key for TID
    public static String TID_KEY = "tid";

    // Server URL
    public static String SERVER_URL = "http://gcm.example/";

    // Google project id
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.solberen.lab.DISPLAY_MESSAGE";
 
    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";
    
    /**
     * Tag used on log messages.
     */
    static final String TAG = "KGCM";
    
    /**
     * Only receivers registered for DISPLAY_MESSAGE_ACTION get the broadcast; they find the text
     * under EXTRA_MESSAGE.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    } 
    
    public static void generateNotification(Context context, String message)
    {
    	// A pushId of -1 asks for an automatically assigned id.
    	generateNotification(context, message, -1, null);
    }
    
    public static void generateNotification(Context context, String message, int pushId, Bundle extras)
    {
    	generateNotification(context, message, 0, pushId, extras);
    }

    /**
     * Counter for automatic ids, starting at 0. It is separate from explicit ids, so an automatic
     * id can equal an explicit pushId and replace that notification.
     */
    protected static int nid=0;
    
    public static void generateNotification(Context context, String message, int timedelay, int pushId, Bundle extras) {    	
        // Any negative id takes the next counter value, e.g. the first two such calls get 0 and 1.
        if (pushId < 0) {
        	pushId = nid;
        	nid += 1;
        }
    	int icon = UnityTool.getResId("R.drawable.notification_icon");
        // timedelay is in seconds, e.g. 5 gives a timestamp 5000 ms ahead. This only sets the time
        // shown on the notification; notify below posts it straight away.
        long when = System.currentTimeMillis() + timedelay * 1000;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(UnityTool.getResId("R.string.app_name"));
        
        final Intent notificationIntent = new Intent(context, NOTIFICATION_CLASS);
        if (extras != null) {
        	notificationIntent.putExtras(extras);
        	
        	// Use custom notification if exists
        	String sound = extras.getString("sound");
        	if( sound != null )
        	{
	        	if (sound.toUpperCase().equals("DEFAULT")) {
	    			notification.defaults |= Notification.DEFAULT_SOUND;
	    		} else {
	    			String pn = context.getPackageName();
	    			Uri uri = Uri.parse("android.resource://" + pn + "/raw/" + sound);
	    			notification.sound = uri;
	    		}
        	}
        }
        // These flags reuse an existing instance of the target activity on top of the stack
        // instead of starting a second one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // pushId doubles as the request code. FLAG_UPDATE_CURRENT gives a reused id's
        // PendingIntent the new extras.
        PendingIntent intent = PendingIntent.getActivity(context, pushId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, intent);
        // Removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting again with the same pushId replaces the earlier notification instead of adding a
        // new one.
        notificationManager.notify(pushId, notification);
    }
    
    public static void localPushFromUnity(String message, int timedelay, int pid, String extras)
    {
		// The result is ignored; the call makes sure UnityTool's singleton exists before the
		// manager runs.
		UnityTool.getActivity();

		Bundle extrasBundle = null;
		
		try {
			// With null, empty or malformed JSON the Bundle stays null, and the notification is
			// still sent.
			if (extras != null && extras.length() > 0)
			{
				JSONObject json = new JSONObject(extras);
				
				extrasBundle = new Bundle();
				
				Iterator<String> i = json.keys();
				
				for ( ; i.hasNext() ; )
				{
					String key = i.next();
					Object obj = json.get(key);
					// Every value is stored through toString, so {"count":3} arrives as the string
					// "3" and a nested object arrives as its JSON text.
					extrasBundle.putString(key, obj.toString());					
				}
				
			}
		} catch (Exception e) {
		}
		
		KBNotificationMgr.getInstance().notify(message, timedelay, pid, extrasBundle);
    	
    }
   
	/**
	 * These three wrappers pass their arguments to KBNotificationMgr unchanged; there a
	 * notification is identified by a string id plus a seed.
	 */
	public static void Notify(String id, int seed, String text, int delay)
	{
    	KBNotificationMgr.getInstance().notify(id, seed, text, delay);
	}
	
	public static void CancelNotification(String id, int seed)
	{
		KBNotificationMgr.getInstance().cancelNotification(id, seed);
	}
	
	public static void CancelAllNotification()
	{
        KBNotificationMgr.getInstance().clearAllNotification();
	}
}
