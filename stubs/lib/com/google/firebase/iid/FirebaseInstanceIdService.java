/*
 * Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceIdService), which no
 * package registry serves in this form. A Service: an intent with the action
 * com.google.firebase.INSTANCE_ID_EVENT calls onTokenRefresh (the app overrides it).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    public FirebaseInstanceIdService() {
    }

    /** Called when the instance token changes. Nothing by default. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
