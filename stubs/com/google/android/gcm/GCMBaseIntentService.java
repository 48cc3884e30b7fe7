/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no registry serves: an
 * IntentService that routes GCM's registration and message intents to the callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** True asks for another try; this stand-in has no server to try again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				onRegistered(this, registrationId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				// Here a true answer is only logged, whereas the GCM client library then schedules
				// a new registration attempt with backoff.
				boolean retry = onRecoverableError(this, error);
				Log.d("GCMBaseIntentService", "senders " + String.join(",", mSenderIds) + " retry: " + retry);
			} else if (error != null) {
				onError(this, error);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(this, intent);
			}
		}
	}
}
