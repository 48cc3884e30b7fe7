/*
 * Process-wide singleton that reports the app's lifecycle and push openings to the server as
 * "event" posts, and decides when the app-open interstitial is requested. Each event carries the
 * session id, tracking id and platform from the lazily made OLSettings. It also carries the push
 * hash from the last opening intent, which is kept for every later event. On resume, the app-open
 * placement is requested only if the settings say that neither an interstitial has been shown nor
 * a push opened this session. Stop and destroy reset these settings through
 * updateSettingsForSessionEnd.
 */
package com.pribelix.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pribelix.android.interstitial.OLAndroidInterstitialLibrary;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sends the app's session and events to the server, and shows the app-open interstitial once a
 * session.
 */
public class OlAndroidLibrary {
    static final int APP_KEY_LENGTH = 32;

    private static OlAndroidLibrary sInstance;

    public String pHash;
    private OLSettings mSettings;
    private final OlInterstitial mInterstitial = new OlInterstitial();

    public static synchronized OlAndroidLibrary getInstance() {
        // The method is synchronized, so threads racing on first use still share one instance.
        if (sInstance == null) {
            sInstance = new OlAndroidLibrary();
        }
        return sInstance;
    }

    /** The interstitial on which the game calls registerForAppOpen and usePlacement. */
    public OlInterstitial getInterstitial() {
        return mInterstitial;
    }

    public String get_os_name() {
        return "Android";
    }

    public static boolean validateAppKeyLength(String appKey) {
        // A null key, or a key of any length other than 32, is rejected.
        return appKey != null && appKey.length() == APP_KEY_LENGTH;
    }

    public static String returnMD5Hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each MD5 byte becomes two lowercase hex digits, so the result is always 32
                // characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized OLSettings getSettings(Context context) {
        if (mSettings == null) {
            // Only the application context is kept, so the settings do not hold on to the activity
            // that first asked for them.
            mSettings = new OLSettings(context.getApplicationContext());
        }
        return mSettings;
    }

    public void registerCreate(String appKey, Activity activity) {
        // The key is saved before the Create event, so registerIntent can later read it from the
        // settings.
        getSettings(activity).setAppKey(appKey);
        registerAppEvent(appKey, "Create", "Session", activity, pHash);
    }

    public void registerStart(String appKey, Activity activity) {
        registerAppEvent(appKey, "Start", "Session", activity, pHash);
    }

    public void registerRestart(String appKey, Activity activity) {
        registerAppEvent(appKey, "Restart", "Session", activity, pHash);
    }

    public void registerResume(String appKey, Activity activity) {
        registerAppEvent(appKey, "Resume", "Session", activity, pHash);
        OLSettings settings = getSettings(activity);
        if (!settings.mIsAppOpenInterstitialShown && !settings.mIsPushMessageOpened) {
            // The flag is set before the placement is requested, so a second resume in the same
            // session does not request it again. A session opened by a push skips it entirely.
            settings.mIsAppOpenInterstitialShown = true;
            mInterstitial.appOpenInterstitialPlacement(activity);
        }
    }

    public void registerPause(String appKey, Activity activity) {
        registerAppEvent(appKey, "Pause", "Session", activity, pHash);
    }

    public void registerStop(String appKey, Activity activity) {
        registerAppEvent(appKey, "Stop", "Session", activity, pHash);
        getSettings(activity).updateSettingsForSessionEnd();
    }

    public void registerDestroy(String appKey, Activity activity) {
        registerAppEvent(appKey, "Destroy", "Session", activity, pHash);
        getSettings(activity).updateSettingsForSessionEnd();
    }

    /** An intent that carries a push's hash marks this session as opened by that push. */
    public void registerIntent(Activity activity, Intent intent) {
        if (intent != null && intent.hasExtra(OlInterstitial.PHASH)) {
            // The hash stays on the instance and goes with every later event until another push
            // intent replaces it.
            pHash = intent.getStringExtra(OlInterstitial.PHASH);
            OLSettings settings = getSettings(activity);
            settings.mIsPushMessageOpened = true;
            registerAppEvent(settings.getAppKey(), "Opened", "Push Opened", activity, pHash);
        }
    }

    public void registerAppEvent(String appKey, String eventType, String label, Context context, String phash) {
        OLSettings settings = getSettings(context);
        OLAndroidInterstitialLibrary.sendToServer("event", "appKey", appKey, "eventType", eventType, "label", label,
                "pHash", phash == null ? "" : phash, "sessionId", settings.getSessionId(),
                "trackingId", settings.getTrackingId(), "platform", settings.getPlatform());
    }

    /** Registers this device's push registration id with the server under the app key. */
    public void registerDeviceToken(String appKey, String regId) {
        OLAndroidInterstitialLibrary.sendToServer("register", "appKey", appKey, "regId", regId, "platform", get_os_name());
    }
}
