/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.Request), which no package registry
 * serves. No network: the /me request answers with the identity the Session stand-in signed in
 * (system properties stub.facebook.name and stub.facebook.email), or with no user when the
 * session is not open. The answer comes later, on the main thread, as the SDK delivers it.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session != null && session.isOpened()) {
                    user = new StubGraphUser(Session.name(), Session.email());
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static class StubGraphUser implements GraphUser {
        private final Map<String, Object> fields = new HashMap<String, Object>();

        StubGraphUser(String name, String email) {
            fields.put("name", name);
            fields.put("email", email);
        }

        @Override
        public String getName() {
            return (String) fields.get("name");
        }

        @Override
        public Object getProperty(String propertyName) {
            return fields.get(propertyName);
        }

        @Override
        public String toString() {
            return "GraphUser" + fields;
        }
    }
}
