/*
 * Wraps the private "OL_Prefs_Keys" shared preferences and a few in-memory flags that the library
 * reads as its settings. The app key is loaded once in the constructor and cached, so setAppKey
 * writes both the preferences and the field. Tracking IDs are read fresh from preferences on every
 * call, so they reflect what OlInterstitial writes to the same keys. Install times and the session
 * ID are computed on first request and cached. updateSettingsForSessionEnd clears the session
 * state so the next getSessionId starts a new session.
 */
package com.pribelix.android.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

 public class OLSettings {
    String AppKeyKey = "OL_App_Key";

    SharedPreferences mPreferences;
    SharedPreferences.Editor mEditor;
    private String mAppKey;
    private long mAppCleanInstallTime;
    private long mLibraryInstallTime;
    private String mSessionId;
    /**
     * Per-session flags; both are reset to false by updateSettingsForSessionEnd.
     */
    public boolean mIsPushMessageOpened;
    public boolean mIsAppOpenInterstitialShown;
    Context mContext;

    public OLSettings(Context context)
    {
        // Same preferences file that OlInterstitial reads and writes for the tracking IDs.
        mPreferences = context.getSharedPreferences("OL_Prefs_Keys", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        mAppKey = mPreferences.getString(AppKeyKey, "");
        mContext = context;
    }
    public Context getContext(){return mContext;}
    public String getAppKey() {return mAppKey;}
    public void setAppKey(String appKey) {
        mEditor.putString(AppKeyKey, appKey);
        mEditor.apply();
        mAppKey = appKey;
    }
    public String getPhash() {return OlAndroidLibrary.getInstance().pHash;}

    public String getPlatform() {return OlAndroidLibrary.getInstance().get_os_name();}

    public String getTrackingId() { return mPreferences.getString("OL_Tracking_ID", ""); }

    public String getPrevTrackingId() { return mPreferences.getString("OL_Prev_Tracking_ID", ""); }

    /**
     * Zero means not fetched yet; the first-install timestamp is read once and cached, and a
     * failed package lookup propagates as NameNotFoundException.
     */
    public long getAppCleanInstallTime() throws PackageManager.NameNotFoundException {
        if (0 == mAppCleanInstallTime) {
            mAppCleanInstallTime = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;
        }
        return mAppCleanInstallTime;
    }

    /**
     * The first call ever stores the current time, so later calls and later runs of the app return
     * that same timestamp.
     */
    public long getLibraryInstallTime() {
        if (0 == mLibraryInstallTime) {
            mLibraryInstallTime = mPreferences.getLong("OL_LIBRARY_INSTALL_DATE", 0);
            if (0 == mLibraryInstallTime) {
                mLibraryInstallTime = System.currentTimeMillis();
                mEditor.putLong("OL_LIBRARY_INSTALL_DATE", mLibraryInstallTime);
                mEditor.apply();
            }
        }
        return mLibraryInstallTime;
    }

    /**
     * A new random UUID is created after each reset, giving one ID per session.
     */
    public String getSessionId() {
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    public void updateSettingsForSessionEnd() {
        resetSessionId();
        mIsAppOpenInterstitialShown = false;
        mIsPushMessageOpened = false;
    }

    void resetSessionId() {
        mSessionId = null;
    }
}
