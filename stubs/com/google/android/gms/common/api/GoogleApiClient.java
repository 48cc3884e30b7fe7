/*
 * Stand-in for Play services' GoogleApiClient (not served by any registry here). Connecting
 * succeeds when the Games stand-in has an account to sign in with, and otherwise fails with
 * SIGN_IN_REQUIRED.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/** The in-memory services hold every API. */
		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	public void connect() {
		if (Games.account != null) {
			mConnected = true;
			mBuilder.mCallbacks.onConnected(null);
		} else {
			mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}
}
