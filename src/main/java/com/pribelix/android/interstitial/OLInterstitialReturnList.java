package com.pribelix.android.interstitial;

import java.util.ArrayList;

import org.json.JSONObject;

/** Answer to the inbox state: each interstitial's "id" and "read" state. */
public interface OLInterstitialReturnList {
    void onSuccess(ArrayList<JSONObject> listOfInterstitials);

    void onFailure();
}
