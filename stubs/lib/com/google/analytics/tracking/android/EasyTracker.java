/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker), which no
 * package registry serves. No network: every screen start and stop and every hit goes to
 * android.util.Log (tag "EasyTracker").
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    /** Fields set on the tracker; each hit carries them unless the hit sets its own value. */
    private final Map<String, String> fields = new HashMap<String, String>();

    private EasyTracker() {
    }

    /** One tracker for the process. The context may be null. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<String, String>(fields);
        if (hit != null) {
            all.putAll(hit);
        }
        Log.i(TAG, "send " + all);
    }
}
