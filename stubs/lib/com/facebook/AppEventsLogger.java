/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.AppEventsLogger), which no package
 * registry serves. No network: the "app activated" event is only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d("FacebookStub", "app activated: " + applicationId);
    }
}
