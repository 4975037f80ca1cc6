/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMBaseIntentService), which no
 * package registry serves. No Google server: an IntentService that hands the intents a GCM
 * receiver gets to the app's callbacks, by action and extras as GCM sent them:
 *   com.google.android.c2dm.intent.RECEIVE       -> onMessage(context, intent)
 *                                                   (not when the extra message_type is set)
 *   com.google.android.c2dm.intent.REGISTRATION  -> extra registration_id: onRegistered(id)
 *                                                   extra unregistered:    onUnregistered(that extra)
 *                                                   extra error:           onError(error id)
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Runs on the service's worker thread.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            String messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                onMessage(context, intent);
            } else {
                Log.i(TAG, "ignored message of type " + messageType);
            }
        } else {
            Log.i(TAG, "ignored intent " + action);
        }
    }
}
