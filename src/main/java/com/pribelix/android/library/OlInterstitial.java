/*
 * Picks which locally stored interstitial to show for a placement, keeps the local interstitial
 * database in step with the server, and launches the caller's activity with the chosen HTML.
 * usePlacement records the tracking ID, hashes the local table and asks the server for the inbox
 * state. Its callback downloads interstitials not yet stored, syncs read flags and drops local
 * entries the server no longer lists, and only then picks and displays one. Picking one through
 * retrieveInterstitial marks it read or re-read, reports an event and updates or deletes it, so
 * each selection uses up a show. mContext is shared by all callbacks and is overwritten by each
 * usePlacement call.
 */
package com.pribelix.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pribelix.android.interstitial.DatabaseHandler;
import com.pribelix.android.interstitial.Interstitial;
import com.pribelix.android.interstitial.OLAndroidInterstitialLibrary;
import com.pribelix.android.interstitial.OLInterstitialReturnList;
import com.pribelix.android.interstitial.OLInterstitialReturnMessage;
import com.pribelix.android.interstitial.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OlInterstitial {

    /**
     * Intent extra keys under which displayInterstitial passes the content, hash, show limit and
     * ID to the launched activity.
     */
    public static final String INTERSTITIAL_ID = "interstitialId";
    public static final String PHASH = "pHash";
    public static final String MAX_SHOWS = "maxShows";
    public static final String HTML_CONTENT = "htmlContent";

    /**
     * Placement names that the local database uses to choose an interstitial; app_open is the one
     * appOpenInterstitialPlacement uses.
     */
    public static final String PLACEMENT_APP_OPEN = "app_open";
    public static final String PLACEMENT_PUSH_OPEN = "push_open";
    public static final String PLACEMENT_FEEDBACK = "feedback";
    public static final String PLACEMENT_STORE_LAUNCH = "store_launch";
    public static final String PLACEMENT_1 = "placement_1";
    public static final String PLACEMENT_2 = "placement_2";
    public static final String PLACEMENT_3 = "placement_3";
    public static final String PLACEMENT_4 = "placement_4";
    public static final String PLACEMENT_5 = "placement_5";

    String TAG = "OLAL-Lib " + this.getClass().getName();
    Context mContext;
    OLSettings mSettings;
    /**
     * Set by registerForAppOpen; while it is null, appOpenInterstitialPlacement does nothing.
     */
    Intent mAppOpenInterstitial;
    /**
     * Keeps the preloading WebView referenced while it loads; each display call replaces it.
     */
    WebView mWebView;

    public void registerForAppOpen(Intent intent, String appKey, Context context){
        // NEW_TASK is needed because the activity is later started from mContext, which need not
        // be an Activity; setFlags replaces any flags the caller had set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppOpenInterstitial = intent;
        mSettings = OlAndroidLibrary.getInstance().getSettings(context);
        // Persisted so appOpenInterstitialPlacement can supply the key later.
        mSettings.setAppKey(appKey);
    }

    void appOpenInterstitialPlacement(Context context) {
        if (null != mAppOpenInterstitial) {
            // The stored tracking ID is passed back in: if empty, usePlacement reads the same
            // empty value; if set, it equals the stored one, so OL_Prev_Tracking_ID stays
            // unchanged.
            usePlacement(mSettings.getTrackingId(), PLACEMENT_APP_OPEN, mSettings.getAppKey(), mAppOpenInterstitial, context);
        }
    }

    public void usePlacement(String trackingId, final String placement, final String appKey, final Intent intent, Context context) {
        String userIdForCallbacks;

        mContext = context;

        final SharedPreferences prefs = mContext.getSharedPreferences("OL_Prefs_Keys", Context.MODE_PRIVATE);
        // An empty ID keeps the stored one. A non-empty ID is stored, and the old one moves to
        // OL_Prev_Tracking_ID only when they differ: stored "a" and passed "b" gives prev "a" and
        // current "b", while passing "a" again leaves prev untouched.
        if (trackingId.length() == 0) {
            userIdForCallbacks = prefs.getString("OL_Tracking_ID", "");
        } else {
            userIdForCallbacks = trackingId;
            SharedPreferences.Editor editor = prefs.edit();
            if (!trackingId.equals(prefs.getString("OL_Tracking_ID", ""))) {
                editor.putString("OL_Prev_Tracking_ID", prefs.getString("OL_Tracking_ID", ""));
            }
            editor.putString("OL_Tracking_ID", trackingId);
            editor.apply();
        }

        // If the app key fails validation, nothing is fetched or shown; the failure is only
        // logged.
        if (OlAndroidLibrary.validateAppKeyLength(appKey)) {

                // The MD5 of the local table is sent with the inbox-state request.
                String hash = getTableHash();
                Log.v(TAG, "DB Hash is: " + hash);

                // Java requires an effectively final variable for capture in the anonymous
                // callbacks, and userIdForCallbacks is assigned in two branches.
                final String userId = userIdForCallbacks;

                OLAndroidInterstitialLibrary.getInterstitialInboxStateFromServer(userIdForCallbacks, appKey, hash, new OLInterstitialReturnList() {

                    @Override
                    public void onSuccess(ArrayList<JSONObject> newListOfInterstitials) {

                        DatabaseHandler db = new DatabaseHandler(mContext);
                        // Starts as every locally stored ID; IDs the server still lists are
                        // removed below, and whatever remains is deleted.
                        ArrayList<Integer> deletionList = db.getAllNotifIdsFromLocalDB();
                        ArrayList<Integer> downloadableIDList = new ArrayList<>();
                        for (JSONObject obj : newListOfInterstitials) {
                            try {
                                downloadableIDList.add(Integer.valueOf(obj.getString("id")));
                            } catch (JSONException ignored) {}
                        }
                        // Leaves only the server IDs not stored yet, which are the downloads about
                        // to start; for example, server IDs 1, 2, 3 with local ID 2 leave 1 and 3,
                        // so the count is 2.
                        downloadableIDList.removeAll(deletionList);
                        // A one-element array lets the download callbacks decrement a shared
                        // counter; the callback that finishes last, by success or failure, sees
                        // zero.
                        final int[] arrayCount = {downloadableIDList.size()};

                        boolean newInterstitial = false;
                        // Download unknown interstitials; keep known ones off the deletion list and sync their read status
                        for (JSONObject object : newListOfInterstitials) {
                            try {
                                Interstitial n = db.getInterstitialUsingNotifIdFromLocalDB(Integer.valueOf(object.getString("id")));

                                if (null == n) {
                                    newInterstitial = true;
                                    // The callback opens its own DatabaseHandler because the outer
                                    // one is closed at the end of onSuccess.
                                    OLAndroidInterstitialLibrary.getInterstitialMessageFromServer(object.getString("id"), userId, appKey, new OLInterstitialReturnMessage() {
                                        @Override
                                        public void onSuccess(Interstitial interstitialObject) {
                                            arrayCount[0]--;
                                            DatabaseHandler db = new DatabaseHandler(mContext);
                                            db.addInterstitialToLocalDB(interstitialObject);
                                            db.close();
                                            // Only the download that brings the counter to zero
                                            // shows the interstitial, after everything is stored
                                            // or has failed.
                                            if (arrayCount[0] == 0) {
                                                Interstitial n = retrieveInterstitial(placement, userId, appKey);
                                                if (null != n) {
                                                    displayInterstitial(n, intent);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            // A failed download still counts down, so one failure
                                            // does not stop the last callback from displaying.
                                            arrayCount[0]--;
                                            if (arrayCount[0] == 0) {
                                                Interstitial n = retrieveInterstitial(placement, userId, appKey);
                                                if (null != n) {
                                                    displayInterstitial(n, intent);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // The server still lists this ID, so it is kept locally.
                                    deletionList.remove(Integer.valueOf(n.getNotifId()));

                                    // The server's read flag overrides the local one: nonzero
                                    // marks it read, zero marks it unread.
                                    if (object.getInt("read") != 0) {
                                        db.setInterstitialAsReadInLocalDB(n);
                                    } else {
                                        db.setInterstitialAsUnreadInLocalDB(n);
                                    }
                                }

                            } catch (JSONException e) {
                                Log.e(TAG, "OLInterstitial: JSON Error in GetState: " + e);
                            }
                        }

                        // delete all interstitials left in the deletion ID list
                        for (Integer interstitial : deletionList) {
                            Interstitial n = db.getInterstitialUsingNotifIdFromLocalDB(interstitial);
                            db.deleteInterstitialFromLocalDB(n);
                        }
                        db.close();

                        // Retrieved and shown here only when no download is pending.
                        Interstitial n = newInterstitial ? null : retrieveInterstitial(placement, userId, appKey);
                        if (null != n) {
                            if (!newInterstitial) {
                                displayInterstitial(n, intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // When the state request fails, selection falls back to whatever is
                        // already stored locally.
                        Interstitial n = retrieveInterstitial(placement, userId, appKey);
                        if (null != n) {
                            displayInterstitial(n, intent);
                        }
                    }
                });
        } else {
            Log.i(TAG, "OlAndroidLibrary: ###ERROR### - INVALID APP KEY - Get Interstitial not executed");
        }
    }

    /**
     * Shows the interstitial with the given local ID without contacting the server, and handles
     * the tracking ID as usePlacement does. A direct hit is displayed without openInterstitial, so
     * no read event or show-count update happens for it; a miss falls back to the placement's
     * choice, which does get them.
     */
    public void usePlacementWithNotficationId(String trackingId, int id, final String placement, final String appKey, final Intent intent, Context context) {
        String userIdForCallbacks;

        mContext = context;

        final SharedPreferences prefs = mContext.getSharedPreferences("OL_Prefs_Keys", Context.MODE_PRIVATE);
        if (trackingId.length() == 0) {
            userIdForCallbacks = prefs.getString("OL_Tracking_ID", "");
        } else {
            userIdForCallbacks = trackingId;
            SharedPreferences.Editor editor = prefs.edit();
            if (!trackingId.equals(prefs.getString("OL_Tracking_ID", ""))) {
                editor.putString("OL_Prev_Tracking_ID", prefs.getString("OL_Tracking_ID", ""));
            }
            editor.putString("OL_Tracking_ID", trackingId);
            editor.apply();
        }

        if (OlAndroidLibrary.validateAppKeyLength(appKey)) {
            DatabaseHandler db = new DatabaseHandler(mContext);
            Interstitial n = db.getInterstitialUsingNotifIdFromLocalDB(id);
            db.close();

            if (null == n) {
                n = retrieveInterstitial(placement, userIdForCallbacks, appKey);
                if (null != n) {
                    displayInterstitial(n, intent);
                }
            } else {
                displayInterstitial(n, intent);
            }
        } else {
            Log.i(TAG, "OlAndroidLibrary: ###ERROR### - INVALID APP KEY - Get Interstitial not executed");
        }
    }

    private void displayInterstitial(final Interstitial n, final Intent intent) {
        // The HTML is unescaped once, and that same string is both loaded into the WebView and
        // handed to the activity.
        final String interstitialHtmlCode = StringUtils.unescapeHTML(n.getContentHtml(), 0);
        mWebView = new WebView(mContext);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    // start the interstitial activity once the content has finished loading
                    intent.putExtra(HTML_CONTENT, interstitialHtmlCode);
                    intent.putExtra(PHASH, n.getPhash());
                    intent.putExtra(MAX_SHOWS, n.getMax_Shows());
                    intent.putExtra(INTERSTITIAL_ID, n.getNotifId());
                    // addFlags keeps the flags set earlier, including NEW_TASK from
                    // registerForAppOpen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                }
            }
        });
        mWebView.loadDataWithBaseURL("file:///android_asset/", interstitialHtmlCode, "text/html", "UTF-8", null);
    }

    /**
     * Selection has side effects: a found interstitial is opened at once, so its read status,
     * events and show count are updated before it is displayed. Returns null when nothing matches
     * the placement.
     */
    private Interstitial retrieveInterstitial(String placement, String userId, String appKey) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        Interstitial n = db.getInterstitialToDisplay(placement);
        db.close();
        if (null != n) {
            openInterstitial(n, userId, appKey);
        }
        return n;
    }

    private void openInterstitial(Interstitial n, String userId, String appkey) {

        DatabaseHandler db = new DatabaseHandler(mContext);

        // A read status of 1 means already read; any other value is treated as unread, which marks
        // it read locally and on the server.
        if (n.isReadStatus() == 1) {
            // fire re-read event
            OlAndroidLibrary.getInstance().registerAppEvent(appkey, "Re-Read", "Interstitial Re-Read", mContext, n.getPhash());
        } else {
            db.setInterstitialAsReadInLocalDB(n);
            OLAndroidInterstitialLibrary.updateMessageReadStatusOnServer(n.getNotifId(), userId, appkey);

            // fire read event
            OlAndroidLibrary.getInstance().registerAppEvent(appkey, "Read", "Interstitial Opened", mContext, n.getPhash());
        }

        // With two or more shows the database count is updated; otherwise this was the last show,
        // so the interstitial is deleted locally and on the server. For example, maxShows 2 keeps
        // it and maxShows 1 deletes it.
        if (n.getMax_Shows() >= 2) {
            db.setMaxShowsForInterstitialInLocalDB(n);
        } else {
            deleteInterstitial(n, userId, appkey);
        }
        db.close();
    }

    /**
     * Removes the interstitial from the server and from the local database.
     */
    private void deleteInterstitial(Interstitial n, String userId, String appkey) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        OLAndroidInterstitialLibrary.deleteMessageOnServer(n.getNotifId(), userId, appkey);
        db.deleteInterstitialFromLocalDB(n);
        db.close();
    }

    private void removeExpiredInterstitials() {
        DatabaseHandler db = new DatabaseHandler(mContext);
        db.deleteAllExpiredInterstitialsFromLocalDB();
        db.close();
    }

    private List<Interstitial> getAllInterstitials() {
        DatabaseHandler db = new DatabaseHandler(mContext);
        List<Interstitial> n = db.getAllInterstitialsFromLocalDB();
        db.close();
        return n;
    }

    /**
     * The hash covers the JSON built from the local table, so any change in what that JSON
     * contains changes the hash sent to the server.
     */
    private String getTableHash() {
        DatabaseHandler db = new DatabaseHandler(mContext);
        JSONObject listOfInterstitials = db.getAllInterstitialsForHashFromLocalDB();
        db.close();
        Log.v(TAG, "OLInterstitial: GetState JSON String: " + listOfInterstitials.toString());
        return OlAndroidLibrary.returnMD5Hash(listOfInterstitials.toString());
    }
}
