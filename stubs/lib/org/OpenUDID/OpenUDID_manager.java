/*
 * Small working replacement of the OpenUDID helper (org.OpenUDID.OpenUDID_manager), which no
 * package registry serves. Written from the app's calls: makes one id for the device the first
 * time (64 random bits as 16 hex digits), keeps it in SharedPreferences, and hands that same id to
 * the listener on every later call, also after a restart. The listener runs on the caller's
 * thread.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private OpenUDID_manager() {
    }

    public static void sync(Context context, OpenUDIDListener listener) {
        String id = getOrMake(context);
        if (listener != null) {
            listener.openUDIDInitialized(id);
        }
    }

    private static synchronized String getOrMake(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = String.format("%016x", new SecureRandom().nextLong());
            prefs.edit().putString(PREF_KEY, id).commit();
        }
        return id;
    }

    public interface OpenUDIDListener {
        void openUDIDInitialized(String openUDID);
    }
}
