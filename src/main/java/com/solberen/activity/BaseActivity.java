package com.solberen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;
import com.solberen.lab.gcm.KOLAdapter;
import com.solberen.lab.googleservice.KBGoogleService;
import com.solberen.lab.manager.KBNotificationMgr;

/**
 * Launch activity of the plug-in and target of its notifications. It binds itself for UnityTool,
 * makes the managers and hands its lifecycle on to them.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityTool.setActivityWithoutUnity(this);
		// Makes the UnityTool singleton, which reads LAB_IS_DEV, before any manager reads it.
		UnityTool.getActivity();
		KBGoogleService.getInstance();
		KOLAdapter.getInstance();
		KBNotificationMgr.getInstance();
		KBaseMgr.dispatchInit();
		KBaseMgr.dispatchCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		KBaseMgr.dispatchStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		KBaseMgr.dispatchResume();
	}

	@Override
	protected void onPause() {
		KBaseMgr.dispatchPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		KBaseMgr.dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		KBaseMgr.dispatchDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KBaseMgr.dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		KBaseMgr.dispatchWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KBaseMgr.dispatchNewIntent(intent);
	}
}
