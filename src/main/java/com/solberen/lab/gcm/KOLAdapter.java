/*
 * Relays activity lifecycle events and the GCM registration id to OlAndroidLibrary under an app
 * key chosen at construction. Init chooses the dev or distribution app key, auth key and channel
 * strings by UnityTool.isLabDev, reads the lab_enabled flag, sets up the launch activity and
 * registers creation. The lifecycle and focus callbacks do nothing while lab_enabled is false, but
 * onNewIntent and setRegId forward regardless. Focus changes are mapped onto stop, restart, start
 * and a one-time resume.
 */
package com.solberen.lab.gcm;

import android.content.Intent;

import com.solberen.lab.core.KBaseMgr;
import com.solberen.lab.core.UnityTool;
import com.pribelix.android.library.OlAndroidLibrary;
import com.pribelix.androidportal.UnityGCMRegister;

public class KOLAdapter extends KBaseMgr{
	private boolean lab_enabled = true;
	/**
	 * Set when focus is lost, so that the next focus gain reports a restart.
	 */
	private boolean lostFocus = false;
	/**
	 * Cleared after the first focus gain sends its extra resume.
	 */
	private boolean firstStart = true;
	private String regId;
	
	private String OLAppKey;
	private String OLAuthKey;
	private String OLChannel;
	
	private static KOLAdapter _instance;
    public static synchronized KOLAdapter getInstance() {
		if ( _instance == null )
		{
			_instance = new KOLAdapter();
		}
		return _instance;
	}
    
    protected KOLAdapter()
    {
    	super();
    	Init();
    }

    protected void Init()
    {
    	mInited = true;
    	// isLabDev runs before the first UnityTool call here that creates its singleton. If
    	// nothing has created it yet, the flag is still its initial true and the Dev keys are
    	// used.
    	if(UnityTool.isLabDev())
    	{
    		OLAppKey = UnityTool.getCGStringR("PribeLix.Dev_appKey");
    		OLAuthKey = UnityTool.getCGStringR("PribeLix.Dev_auth_key");
    		OLChannel = UnityTool.getCGStringR("PribeLix.Dev_chanel");
    	}else
    	{
    		OLAppKey = UnityTool.getCGStringR("PribeLix.Dis_appKey");
    		OLAuthKey = UnityTool.getCGStringR("PribeLix.Dis_auth_key");
    		OLChannel = UnityTool.getCGStringR("PribeLix.Dis_chanel");
    	}
    	
    	// Only a resource string equal to "true" in any letter case enables the lifecycle
    	// forwarding.
    	lab_enabled = UnityTool.getCGBooleanR("PribeLix.lab_enabled");
    	
    	UnityGCMRegister.setupLaunchActivity( "com.solberen.activity.SODABaseActivity", getActivity() );
    	OlAndroidLibrary.getInstance().registerCreate(OLAppKey, getActivity());
    }

	public void setRegId(String regid)
	{
		regId = regid;
		// OLAppKey is always set, because getInstance runs Init in the constructor.
		OlAndroidLibrary.getInstance().registerDeviceToken(OLAppKey, regId);
	}
	
	@Override
	public void onStart() {
		if(!lab_enabled)
    		return;
    	OlAndroidLibrary.getInstance().registerStart(OLAppKey, getActivity());
	}

	@Override
	public void onStop() {
		if(!lab_enabled)
    		return;
		OlAndroidLibrary.getInstance().registerStop(OLAppKey, getActivity());
	}
	@Override
	public void onDestroy() {
		if(!lab_enabled)
    		return;
		OlAndroidLibrary.getInstance().registerDestroy(OLAppKey, getActivity());
	}
	@Override
	public void onResume() {
		if(!lab_enabled)
    		return;
		OlAndroidLibrary.getInstance().registerResume(OLAppKey, getActivity());
	}
	@Override
	public void onPause() {
		if(!lab_enabled)
    		return;
		OlAndroidLibrary.getInstance().registerPause(OLAppKey, getActivity());
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		if(!lab_enabled)
    		return;
		// Losing focus reports a stop. On regaining focus, a restart comes before the start only
		// if a loss was seen, and the very first gain also adds a resume. E.g. first gain gives
		// start, resume; a later loss then gain gives stop, restart, start.
		if (!hasFocus) {
			OlAndroidLibrary.getInstance().registerStop(OLAppKey, getActivity());
			lostFocus = true;
		} else {
			if (lostFocus) {
				OlAndroidLibrary.getInstance().registerRestart(OLAppKey, getActivity());
				lostFocus = false;
			}
			OlAndroidLibrary.getInstance().registerStart(OLAppKey, getActivity());
			if (firstStart) {
				OlAndroidLibrary.getInstance().registerResume(OLAppKey, getActivity());
				firstStart = false;
			}
		}

	}

	@Override
	public void onNewIntent( Intent intent )
	{
		// Unlike the lifecycle callbacks, this is not gated by lab_enabled.
		OlAndroidLibrary.getInstance().registerIntent(getActivity(), intent);
	}
}
