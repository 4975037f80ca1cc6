/*
 * Sends activity lifecycle, screen view and event hits through EasyTracker, all behind one on/off
 * flag. The start and stop calls also record the activity whose tracker later screen and event
 * hits use, so one of them must run before sendScreenName or sendEvent. Every tracker call is
 * wrapped in a catch that only logs, and only in debug builds, so analytics exceptions never reach
 * callers.
 */
package com.cyterix.ikea.logic;

import android.app.Activity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.cyterix.ikea.IkeaApplication;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;

public class GoogleAnalyticsIkea {

    private static GoogleAnalyticsIkea _instance;
    /**
     * Static and shared by all hits. It stays null until a start or stop call runs with tracking
     * enabled.
     */
    private static Activity _activity;

    /**
     * Defaults to true. While it is false, the start, stop, screen and event methods return
     * without touching EasyTracker or _activity.
     */
    private boolean ActivateGoogleAnalytics = true;

    public static GoogleAnalyticsIkea getInstance() {
        if (_instance == null)
            _instance = new GoogleAnalyticsIkea();
        return _instance;
    }

    /**
     * Same steps as the Activity overload; Java picks this one when the argument's static type is
     * IkeaMainActivity.
     */
    public void startGoogleAnalyticsActivity(IkeaMainActivity mainActivity) {

        try {
            if (ActivateGoogleAnalytics) {
                // Recorded before the tracker call, so it is updated even if that call throws.
                _activity = mainActivity;
                EasyTracker.getInstance(mainActivity).activityStart(
                        mainActivity);
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "start " + mainActivity.getLocalClassName());
                }
            }
        } catch (Exception e) {
            if (IkeaApplication.isDebug()){
                Log.d("analytics", "Faild to startGoogleAnalyticsActivity");
            }
        }
    }

    public void startGoogleAnalyticsActivity(Activity activity) {

        try {
            if (ActivateGoogleAnalytics) {
                _activity = activity;
                EasyTracker.getInstance(activity).activityStart(activity);
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "start " + activity.getLocalClassName());
                }

            }
        } catch (Exception e) {
            if (IkeaApplication.isDebug()){
                Log.d("analytics", "Faild to startGoogleAnalyticsActivity");
            }
        }
    }

    public void stopGoogleAnalyticsActivity(IkeaMainActivity mainActivity) {
        try {
            if (ActivateGoogleAnalytics) {
                // A stop also records the activity, so hits sent after it still use this
                // activity's tracker.
                _activity = mainActivity;
                EasyTracker.getInstance(mainActivity).activityStop(mainActivity);
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "stop " + mainActivity.getLocalClassName());
                }
            }
        } catch (Exception e) {
            if (IkeaApplication.isDebug()){
                Log.d("analytics", "Faild to stopGoogleAnalyticsActivity");
            }
        }
    }

    public void stopGoogleAnalyticsActivity(Activity activity) {
        try {
            if (ActivateGoogleAnalytics) {
                _activity = activity;
                EasyTracker.getInstance(activity).activityStop(activity);
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "stop " + activity.getLocalClassName());
                }
            }

        } catch (Exception e) {
            if (IkeaApplication.isDebug()){
                Log.d("analytics", "Faild to stopGoogleAnalyticsActivity");
            }
        }
    }

    /**
     * @param activateGoogleAnalytics - mean if activate google analytics
     */
    public void setActivateGoogleAnalytics(boolean activateGoogleAnalytics) {
        // Only gates later calls; tracking that has already started is not stopped.
        ActivateGoogleAnalytics = activateGoogleAnalytics;
    }

    /**
     * @param screenName - screen name
     */
    public void sendScreenName(String screenName) {

        if (ActivateGoogleAnalytics) {

            try {
                // "&cd" is the screen name field. Setting it on the tracker tags the app view hit
                // built next, and it stays set for later hits from that tracker.
                EasyTracker.getInstance(_activity).set("&cd", screenName);
                EasyTracker.getInstance(_activity).send(MapBuilder.createAppView().build());
                if (IkeaApplication.isDebug()){
                    Log.d("analytics screen name","screen name: "+screenName);
                }
            } catch (Exception e) {
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "Faild to send event");

                }
            }
        }
    }

    public void sendEvent(String category, String action, String label) {

        if (ActivateGoogleAnalytics) {

            try {
                // No event value is sent, hence the null fourth argument.
                EasyTracker.getInstance(_activity).send(MapBuilder.createEvent(category, action, label, null).build());
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "Category: " + category + " Action: " + action + " label: " + label);
                }
            } catch (Exception e) {
                // Failures are silent outside debug builds, so a missing start or stop call before
                // this shows up only in the debug log.
                if (IkeaApplication.isDebug()){
                    Log.d("analytics", "Faild to send event");

                }
            }
        }
    }

}
