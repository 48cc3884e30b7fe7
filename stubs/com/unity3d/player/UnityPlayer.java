/*
 * Stand-in for Unity's UnityPlayer, which UnityTool finds by reflection. Unity is not rebuilt:
 * this keeps the current activity and logs and keeps each message instead of calling C# scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message received, as "gameObject.method:payload", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String payload) {
		String message = gameObject + "." + method + ":" + payload;
		Log.i("UnityPlayer", message);
		messages.add(message);
	}
}
