/*
 * Wraps one GoogleApiClient for Play Games sign-in. setup builds the client and adds the Games API
 * only when the client mask includes GameServices.CLIENT_GAMES. setup must run before onStart,
 * onStop, sign-in, sign-out or reconnect, because these all use the client. A sign-in started by
 * the user sets a flag that makes onStart connect again later. A failure that has a resolution
 * starts it with RC_RESOLVE and continues in onActivityResult. A failure without one shows the
 * service's error dialog when there is one, clears the flag and tells the listener.
 */
package com.solberen.lab.googleservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the user in and out of Play Games and keeps the API client of the requested clients. A
 * user who has signed in is connected again on start.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GameHelper";
	/**
	 * onActivityResult handles only this request code and returns early for any other.
	 */
	static final int RC_RESOLVE = 9001;
	static final int RC_UNUSED = 9002;
	static final String EXTRA_INVITATION_ID = "invitation_id";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		private final int mServiceErrorCode;

		public SignInFailureReason(int serviceErrorCode) {
			mServiceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}
	}

	private Activity mActivity;
	private final int mRequestedClients;
	/**
	 * The client stays null until setup runs.
	 */
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	private boolean mDebugLog = false;
	private boolean mConnectOnStart = false;
	private ConnectionResult mConnectionResult;
	private SignInFailureReason mSignInFailureReason;
	private String mInvitationId;

	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mRequestedClients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	private void debugLog(String message) {
		if (mDebugLog)
			Log.d(TAG, message);
	}

	public void InitActivity(Activity activity) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & GameServices.CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		// Before setup this returns false rather than throwing.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		// Only beginUserInitiatedSignIn sets the flag; signOut and giveUp clear it.
		if (mConnectOnStart && !mGoogleApiClient.isConnected()) {
			debugLog("onStart: connecting the user who signed in");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		mSignInFailureReason = null;
		if (mGoogleApiClient.isConnected()) {
			// When the client is already connected, the listener is told at once and no new
			// connect starts.
			mListener.onSignInSucceeded();
		} else {
			mGoogleApiClient.connect();
		}
	}

	public void signOut() {
		mConnectOnStart = false;
		if (mGoogleApiClient.isConnected()) {
			// The client signs out while still connected and only then disconnects.
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	public void reconnectClient() {
		mGoogleApiClient.reconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("resolution result: " + responseCode);
		if (responseCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			// The error code comes from the ConnectionResult that onConnectionFailed stored, whose
			// resolution led here. If the user cancels, the response is not RESULT_OK, so sign-in
			// gives up with that code.
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode()));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mSignInFailureReason = null;
		// A connection without a hint leaves the invitation id null.
		mInvitationId = connectionHint == null ? null : connectionHint.getString(EXTRA_INVITATION_ID);
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		debugLog("connection suspended: " + cause);
		// After a suspension the client is asked to connect again right away.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnectionResult = result;
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, a plain connect is tried again.
				mGoogleApiClient.connect();
			}
		} else {
			giveUp(new SignInFailureReason(result.getErrorCode()));
		}
	}

	private void giveUp(SignInFailureReason reason) {
		mConnectOnStart = false;
		mSignInFailureReason = reason;
		Dialog dialog = GSUtil.getErrorDialog(reason.getServiceErrorCode(), mActivity, RC_UNUSED, null);
		// When the service offers no dialog for this code, only the listener hears of the failure.
		if (dialog != null)
			dialog.show();
		mListener.onSignInFailed();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public Dialog makeSimpleDialog(String text) {
		return GSUtil.makeSimpleDialog(mActivity, null, text);
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return GSUtil.makeSimpleDialog(mActivity, title, text);
	}
}
