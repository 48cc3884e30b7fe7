package com.pribelix.android.interstitial;

/** Answer to one interstitial's download. */
public interface OLInterstitialReturnMessage {
    void onSuccess(Interstitial interstitial);

    void onFailure();
}
