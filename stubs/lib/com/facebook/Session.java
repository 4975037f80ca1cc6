/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.Session), which no package registry
 * serves. No network and no login screen: opening a session signs in one identity taken from
 * the Java system properties
 *   stub.facebook.name  (default "Pat Doe")
 *   stub.facebook.email (default "pat.doe@example.com")
 *   stub.facebook.token (default "stub-facebook-token")
 * and grants every permission asked for. The registry server stand-in reads the same properties
 * and accepts that token. State changes reach the callbacks later, on the main thread, as the SDK
 * delivers them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    static final String DEFAULT_NAME = "Pat Doe";
    static final String DEFAULT_EMAIL = "pat.doe@example.com";
    static final String DEFAULT_TOKEN = "stub-facebook-token";

    private static Session activeSession;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    private Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new active session and signs in with the read permissions asked for. Without the
     * login UI nothing can sign in (this stand-in keeps no token between runs), so null comes back.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session();
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (state != SessionState.CREATED) {
            throw new UnsupportedOperationException("Session: open was called on a session that is not new (" + state + ")");
        }
        if (request.callback != null && !callbacks.contains(request.callback)) {
            callbacks.add(request.callback);
        }
        final List<String> asked = request.permissions;
        changeState(SessionState.OPENING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING) {
                    return;
                }
                accessToken = token();
                grant(asked);
                changeState(SessionState.OPENED);
            }
        });
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions were asked for on a session that is not open");
        }
        final List<String> asked = request.permissions;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened()) {
                    return;
                }
                grant(asked);
                changeState(SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    /**
     * The stand-in starts no login activity, so there is never a result to take.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        if (!isClosed()) {
            changeState(SessionState.CLOSED);
        }
    }

    private void grant(List<String> asked) {
        if (asked == null) {
            return;
        }
        for (String permission : asked) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
    }

    /** Sets the state now and tells the callbacks on the main thread later. */
    private void changeState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    static String name() {
        return System.getProperty("stub.facebook.name", DEFAULT_NAME);
    }

    static String email() {
        return System.getProperty("stub.facebook.email", DEFAULT_EMAIL);
    }

    static String token() {
        return System.getProperty("stub.facebook.token", DEFAULT_TOKEN);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> permissions;
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions == null ? null : new ArrayList<String>(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions == null ? null : new ArrayList<String>(permissions);
        }
    }
}
