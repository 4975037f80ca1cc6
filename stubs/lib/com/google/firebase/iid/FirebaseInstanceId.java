/*
 * Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId), which no package
 * registry serves in this form. No Google server: the token is made once on the device (random)
 * and kept in the application's SharedPreferences, so it is the same across restarts.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String PREF_TOKEN = "token";

    private static FirebaseInstanceId instance;

    /** Used only when no application context can be found. */
    private String memoryToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        Context context = applicationContext();
        if (context == null) {
            if (memoryToken == null) {
                memoryToken = newToken();
            }
            return memoryToken;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(PREF_TOKEN, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(PREF_TOKEN, token).commit();
        }
        return token;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("stub-iid-");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The real library finds its context on its own; here the running application is asked for,
     * through the framework's ActivityThread.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
