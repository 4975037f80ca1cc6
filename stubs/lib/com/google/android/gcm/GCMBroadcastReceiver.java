/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver).
 * As the library's receiver does, it hands each GCM intent (RECEIVE, REGISTRATION) on to the
 * service <application package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
        context.startService(service);
    }
}
