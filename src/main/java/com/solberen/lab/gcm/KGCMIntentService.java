/*
 * Receives GCM callbacks for the sender id in KCommonUtilities.SENDER_ID. A new registration id
 * goes to KOLAdapter, which passes it on as the device token. Each incoming message becomes a
 * notification built from its "body" extra and all of its extras, with an automatically assigned
 * id. The unregistration, deleted-message and error callbacks only log.
 */
package com.solberen.lab.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class KGCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "KGCMIntentService";

    public KGCMIntentService() {
        // SENDER_ID is read when the service is constructed, so any change to that static field
        // must happen before the service starts.
        super(KCommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // getInstance may build KOLAdapter here, and its Init reads resources through UnityTool's
        // Activity.
        KOLAdapter.getInstance().setRegId(registrationId);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message. Extras: " + intent.getExtras());
        String message = intent.getStringExtra("body");
        // -1 requests an automatic id, so a new message does not replace the previous message's
        // notification.
        KCommonUtilities.generateNotification(context, message, -1, intent.getExtras());
    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    		Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
	    Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's answer on whether to retry.
		return super.onRecoverableError(context, errorId);
    }
}
