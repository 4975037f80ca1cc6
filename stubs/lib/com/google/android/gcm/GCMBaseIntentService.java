/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMBaseIntentService), which no
 * package registry serves. No Google server: an IntentService that hands the intents a GCM
 * receiver gets to the app's callbacks, by action and extras as GCM sent them:
 *   com.google.android.c2dm.intent.RECEIVE       -> onMessage(context, intent)
 *                                                   (not when the extra message_type is set)
 *   com.google.android.c2dm.intent.REGISTRATION  -> extra registration_id: onRegistered(id)
 *                                                   extra unregistered:    onUnregistered(last id)
 *                                                   extra error:           onError(error id)
 * The last registration id is kept in SharedPreferences so that onUnregistered gets it.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private static final String TAG = "GCMBaseIntentService";
    private static final String PREFS = "com.google.android.gcm";
    private static final String PREF_REG_ID = "regId";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * Runs on the service's worker thread. Public so that a test can hand an intent straight in.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                prefs.edit().putString(PREF_REG_ID, registrationId).commit();
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                String old = prefs.getString(PREF_REG_ID, "");
                prefs.edit().remove(PREF_REG_ID).commit();
                onUnregistered(context, old);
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
