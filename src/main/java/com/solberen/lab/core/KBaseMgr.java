package com.solberen.lab.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base of the managers. Each one is a Handler on the main looper, so Unity hands a call over with
 * obtainMessage(what, params) and sendMessage, and handleMessage runs on the UI thread. A manager
 * is registered when it is made, and the activity's lifecycle reaches every registered manager
 * through the static dispatch calls below.
 */
public class KBaseMgr extends Handler {
	public static final String UNITY_GAME_OBJECT = "SolberenLab";
	public static final String UNITY_METHOD = "OnLabMessage";

	private static final List<KBaseMgr> sManagers = new ArrayList<KBaseMgr>();

	protected boolean mInited = false;

	protected KBaseMgr()
	{
		super(Looper.getMainLooper());
		sManagers.add(this);
	}

	public Activity getActivity()
	{
		return UnityTool.getActivity();
	}

	public void sendUnityMessage(String message)
	{
		UnityTool.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, message);
	}

	protected void onInit() {}
	protected void onInit(int requestedClients) {}
	protected void onCreate(Bundle savedInstanceState) {}
	protected void onStart() {}
	protected void onResume() {}
	protected void onPause() {}
	protected void onStop() {}
	protected void onDestroy() {}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	protected void onWindowFocusChanged(boolean hasFocus) {}
	protected void onNewIntent(Intent intent) {}

	private static void each(Consumer<KBaseMgr> call)
	{
		for (KBaseMgr mgr : new ArrayList<KBaseMgr>(sManagers))
			call.accept(mgr);
	}

	public static void dispatchInit() { each(KBaseMgr::onInit); }
	public static void dispatchCreate(Bundle b) { each(m -> m.onCreate(b)); }
	public static void dispatchStart() { each(KBaseMgr::onStart); }
	public static void dispatchResume() { each(KBaseMgr::onResume); }
	public static void dispatchPause() { each(KBaseMgr::onPause); }
	public static void dispatchStop() { each(KBaseMgr::onStop); }
	public static void dispatchDestroy() { each(KBaseMgr::onDestroy); }
	public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) { each(m -> m.onActivityResult(requestCode, resultCode, data)); }
	public static void dispatchWindowFocusChanged(boolean hasFocus) { each(m -> m.onWindowFocusChanged(hasFocus)); }
	public static void dispatchNewIntent(Intent intent) { each(m -> m.onNewIntent(intent)); }
}
