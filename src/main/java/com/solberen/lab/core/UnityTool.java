/*
 * Bridges plain Android code to the Unity player through reflection and maps dotted keys to app
 * resources. The first getInstance call looks up com.unity3d.player.UnityPlayer, its
 * currentActivity field and its UnitySendMessage method. Lookup failures are only logged, so the
 * singleton is still created with those members left null. getActivity returns the Activity given
 * to setActivityWithoutUnity when there is one, and otherwise UnityPlayer.currentActivity. The
 * private constructor reads LAB_IS_DEV from the manifest meta-data through that Activity, so the
 * resource helpers and the dev flag all depend on an Activity being reachable.
 */
package com.solberen.lab.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityTool {

	protected static final String 		TAG = "SolberenLab";
	/**
	 * Set only by setActivityWithoutUnity. When non-null it takes precedence over Unity's
	 * currentActivity in _getActivity.
	 */
	protected static Activity 			_activity;
	/**
	 * Starts true and is set back to true whenever the meta-data lookup fails.
	 */
	protected static boolean 			_isLabDev = true;
	
	private static UnityTool 			_instance;
	private static Class<?> 			_unityPlayerClass;
	private static Field 				_unityPlayerActivityField;
	private static Method 				_unitySendMessageMethod;
		
	/**
	 * Lazily locates the UnityPlayer class, its currentActivity field and
	 * UnitySendMessage method via reflection, then creates the singleton.
	 */
	private static synchronized UnityTool getInstance() {
		
		if ( _instance == null )
		{
			try
			{
				_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
				_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
				_unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
			}
			catch ( ClassNotFoundException e )
			{
				Log.i( TAG, "could not find UnityPlayer class: " + e.getMessage() );
			}
			catch ( NoSuchFieldException e )
			{
				Log.i( TAG, "could not find currentActivity field: " + e.getMessage() );
			}
			catch ( Exception e )
			{
				Log.i( TAG, "unkown exception occurred locating UnityPlayer.currentActivity: " + e.getMessage() );
			}
			// _instance is assigned even when the lookups failed, so they are never retried. Later
			// calls see null reflection fields and take the non-Unity paths.
			_instance = new UnityTool();
		}
		return _instance;
	}
	
	/**
	 * Call this before anything reaches getInstance when Unity is absent; otherwise the
	 * constructor finds no Activity and _isLabDev falls back to true.
	 */
	public static void setActivityWithoutUnity( Activity a )
	{
		_activity = a;
	}
	
	/**
	 * Helper method for calling a Unity3D script from the active Activity using Java's reflection.
	 * This allows for Unity3D integration without build-time dependencies.
	 */
	public static void UnitySendMessage( String go, String m, String p ) {
		getInstance()._UnitySendMessage( go, m, p );
	}
	public static Activity getActivity()
	{
		return getInstance()._getActivity();
	}
	
	
	//
	// Resource Mapping
	//
	
	public static int getCGIntR( String key )
	{
		String value = getCGStringR( key );
		// Integer.valueOf throws NumberFormatException for anything that is not a decimal int,
		// e.g. "12" gives 12 but "1.5" throws.
		return Integer.valueOf( value );
	}
	
	public static String getCGStringR( String key )
	{
		int resId = getCGResId( key );
		
		Resources r = getActivity().getResources();		
		// getCGResId returns 0 when no resource matches, and getString(0) then throws
		// Resources.NotFoundException.
		return r.getString( resId );	
	}
	
	public static Boolean getCGBooleanR( String key )
	{
		String value = getCGStringR( key );
		// Boolean.valueOf gives true only for "true" in any letter case; anything else, including
		// a misspelling, gives false.
		return Boolean.valueOf( value );
	}

	public static float getCGFloatR( String key )
	{
		String value = getCGStringR( key );
		// Float.valueOf throws NumberFormatException for text that is not a number.
		return Float.valueOf( value );
	}
	
	/**
	 * Takes a key without the R.string prefix, e.g. "PribeLix.Dev_appKey" looks up
	 * R.string.PribeLix_Dev_appKey. A key already holding "R.string" is only logged, not
	 * rejected.
	 */
	protected static int getCGResId( String dotKey )
	{
		// The dot-to-underscore step is needed because getResId splits on dots, so a name that
		// kept its dots would have too many parts.
		if ( dotKey.contains( "R.string" ) )
		{
			Log.e( TAG,"UnityTool.getCGResId with invalid key:" + dotKey );
		}
		//key.with.dots -> R.string.key_with_dots
		return getResId( "R.string." + dotKey.replace('.','_') );
	}
	
	public static int getResId( String dotKey )
	{
		int resId = 0;
		
		
		String[] list = dotKey.split("\\.");
		if ( list == null )
		{
			Log.i( TAG, "invalid dotKey :" + dotKey );
		}
		else
		{
			String type;
			String name;
			// Accepts "type.name" or "R.type.name", e.g. "R.drawable.notification_icon" gives type
			// drawable and name notification_icon. Any other shape, including a name that contains
			// dots, logs and returns 0.
			if ( list.length == 2 )
			{
				name = list[1];
				type = list[0];
			}
			else if ( list.length == 3 && list[0].equals("R") )
			{
				name = list[2];
				type = list[1];
			}
			else
			{
				Log.i( TAG, "invalid dotKey :" + dotKey );
				return resId;
			}
			
			resId = getResId( name, type );
		}
		return resId;
	}

	public static int getResId( String name, String defType )
	{
		Resources r = getActivity().getResources();		
		String defPackage = getActivity().getPackageName();
		// getIdentifier searches only the Activity's own package and returns 0 when nothing
		// matches.
		return r.getIdentifier( name, defType, defPackage );
	}
	
	/**
	 * key must use getResId's dotted form, e.g. "R.string.app_name".
	 */
	public static String getString( String key )
	{
		Resources r = getActivity().getResources();		
		return r.getString( getResId(key) );	
	}
	
	/**
	 * Reads the static flag without calling getInstance, so it is still the initial true until
	 * something else has created the singleton.
	 */
	public static boolean isLabDev()
	{
		return _isLabDev;
	}
	
    private  UnityTool()
    {
    	Activity activity = _getActivity();
    	try 
    	{
    		// A null Activity, a missing meta-data bundle or any other failure sets the flag to
    		// true. A bundle without LAB_IS_DEV gives false, because getBoolean defaults to false.
    		ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        	Bundle bundle = ai.metaData;
        	_isLabDev = bundle.getBoolean("LAB_IS_DEV");
		} 
    	catch (Exception e) 
		{
			_isLabDev = true;
		}
    }
	
	// Plugin methods
	
	protected Activity _getActivity() {
		// Once an Activity has been set directly, the reflected field is not read. The field is
		// static, so get ignores its argument.
		if(_activity == null && _unityPlayerActivityField != null)
		{
			try {
				Activity activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
				if(activity == null)
				{
					Log.e(TAG,  "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
				}
				// A null currentActivity is logged and then returned as it is.
				return activity;
			} catch (Exception e) {
				Log.i( TAG, "error getting currentActivity: " + e.getMessage() );
			}
		}
		return _activity;
	}
	protected void _UnitySendMessage( String go, String m, String p ) {
			
		// A null parameter is sent as an empty string, while a null object name or method name
		// drops the message.
		if ( p == null)
		{
			p = "";
		}
		if (go == null || m == null)
		{
			Log.i(TAG,  "GameObject or function is null.");
			return;
		}
		if(_unitySendMessageMethod != null)
		{
			try {
				// UnitySendMessage is static, so the receiver passed to invoke is null.
				_unitySendMessageMethod.invoke(null, go, m, p);
			} catch (IllegalArgumentException e) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			} catch (IllegalAccessException e) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			} catch (InvocationTargetException e) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			// For testing in an activity without Unity (use setActivityWithoutUnity)
			Activity activity = getActivity();
			// Needs a non-null Activity, normally the one given to setActivityWithoutUnity; the
			// message is shown as a long Toast and also logged.
			Toast.makeText( activity, "UnitySendMessage:\n" + m + "\n" + p, Toast.LENGTH_LONG ).show();
			Log.i( TAG, "UnitySendMessage: " + go + ", " + m + ", " + p );
		}
	}	
	
}
