/*
 * Gathers identifiers and environment facts about the device into a DeviceInfo object and returns
 * it serialized by JSONHelper.toJSON. getDeviceInfo gets its Activity from UnityTool.getActivity,
 * and several calls use that Activity outside any try block, so an Activity has to be reachable
 * first. GetUniqueId returns the first non-empty value among the telephony device id, the
 * Settings.Secure ANDROID_ID and the MAC address with its colons removed, or "" when none is
 * found. GetMacAddress reads the eth0 sysfs file and falls back to the WifiManager connection
 * info.
 */
package com.solberen.lab.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import net.openudid.android.OpenUDID;

public class KPlatform {
	 public static String getDeviceInfo(){
		Activity activity = UnityTool.getActivity();
	 DeviceInfo deviceinfo = new DeviceInfo();
	 	//COUNTRY CODEs
        deviceinfo.country_code = Locale.getDefault().getCountry();
        // The sync call runs first so that OpenUDID can give its id for this same context on the
        // next line.
        OpenUDID.syncContext(activity);
        deviceinfo.OpenUDID = OpenUDID.getOpenUDIDInContext();
        try
        {
        	   // If the telephony service or operator name lookup fails, carrierName is left null
        	   // and the stack trace is only printed, so the rest of the collection still runs.
        	   TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        	   deviceinfo.carrierName = manager.getNetworkOperatorName();
        }catch(Exception e)
        {
        	deviceinfo.carrierName = null;
        	e.printStackTrace();
        }
        try {
			Configuration config = activity.getResources().getConfiguration();
			// mcc and mnc are int fields of Configuration, and appending "" turns them into text,
			// e.g. 310 becomes "310". If this block fails, neither field is set here.
			deviceinfo.MNC = config.mnc + "";
			deviceinfo.MCC = config.mcc + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		//****************Mobile Device ID*************//
		deviceinfo.deviceID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		//****************MAC ADDRESS*************//
		deviceinfo.mac0 = GetMacAddress(activity);
		
		// mobileId goes through GetUniqueId's fallback chain, so on a device with no telephony id
		// it holds the same ANDROID_ID as deviceID.
		deviceinfo.mobileId = GetUniqueId(activity);
		//****************Platform Languae*************//
		deviceinfo.systemLanguage = GetSystemlanguage();
		
		// These are JVM system properties, not the Build.VERSION values.
		deviceinfo.osVersion = System.getProperty("os.version");
		deviceinfo.osName = System.getProperty("os.name");
		deviceinfo.model = Build.MODEL;
		deviceinfo.manufactor = Build.MANUFACTURER;
		// density is the display scale factor relative to a 160 dpi baseline, e.g. 2.0 on an xhdpi
		// screen.
		deviceinfo.density = UnityTool.getActivity().getResources().getDisplayMetrics().density;
		
		       	   
        return JSONHelper.toJSON(deviceinfo);
	 }
   public static String GetMacAddress(Activity activity){	 
		String macaddr = null;
		try{
			// substring(0, 17) keeps exactly six colon-separated hex pairs (6×2 + 5 = 17
			// characters) and drops the file's trailing newline. A missing or shorter file throws,
			// and any exception here falls through to the WiFi lookup.
			macaddr = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
		}catch(Exception e)
		{
			WifiManager wifiMan = null;
			WifiInfo wifiInf = null;
			 try{
				 wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				 wifiInf = wifiMan.getConnectionInfo();
				 // Any failure in the WiFi fallback returns null instead of throwing.
				 macaddr = wifiInf.getMacAddress();
			 }catch(Exception er)
			 {
				macaddr = null;
			 }

		}
		return macaddr;
	}
    /**
     * The try blocks make each source optional, so an exception in one lookup just moves on to the
     * next source.
     */
    public static String GetUniqueId(Activity activity){
    	String ID = "";
		try {
			ID = GetIMEI(activity);
			if(ID!=null && !ID.equals("")) return ID;
		} catch (Exception e) {
		}
		
		try {
			ID = GetAndroidID(activity);
			if(ID!=null && !ID.equals("")) return ID;
		} catch (Exception e) {
		}
		
		try {
			ID = GetMacAddress(activity);
			// TrimMac turns "AA:BB:CC:DD:EE:FF" into "aabbccddeeff" and a null MAC into "", which
			// the check below rejects.
			ID = TrimMac(ID);
			if(ID != null && !ID.equals("")) return ID;
		} catch (Exception e) {
		}
		return "";
    }
    /**
     * Never returns null: a null result, an empty result and a thrown exception all give "".
     */
    public static String GetIMEI(Context context) {
		String IMEI = null;
		try {
			if (IMEI == null) {
				TelephonyManager telManager;
				telManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				IMEI = telManager.getDeviceId();
			}
			if (IMEI == null || IMEI.length() == 0) {
				IMEI = "";
			}
		} catch (Exception e) {
			IMEI = "";
		}
		return IMEI;
	}
    private static String TrimMac(String mac){
    	
    	if(mac == null)
    		return "";
    	return mac.replace(":", "").toLowerCase();
    }
    /**
     * GetUDID and GetAndroidID both return ANDROID_ID unchanged, which can be null.
     */
    public static String GetUDID(Activity activity){
    	String UDID = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		return UDID;    	
    }
    public static String GetAndroidID(Activity activity){
    	return GetUDID(activity);
    }
    
    /**
     * Any locale whose country is TW returns "tw", so zh_TW is told apart from zh_CN, which yields
     * plain "zh".
     */
    public static String GetSystemlanguage()
	{
		Locale locale = Locale.getDefault();	
		if(locale.getCountry().equals("TW"))
		{
			return "tw";
		}else
		{
			return locale.getLanguage();
		}
	}
    /**
     * Reads the whole file in 1024-char chunks until read returns -1 and returns it unchanged,
     * trailing newline included.
     */
    private static String loadFileAsString(String filePath) throws IOException{
    	StringBuffer fileData = new StringBuffer(1000);
    	BufferedReader reader = new BufferedReader(new FileReader(filePath));
    	char[] buf = new char[1024];
    	int numRead=0;
    	while((numRead=reader.read(buf)) != -1){
    		fileData.append(buf, 0, numRead);
    	}
    	reader.close();
    	return fileData.toString();
    } 
}
