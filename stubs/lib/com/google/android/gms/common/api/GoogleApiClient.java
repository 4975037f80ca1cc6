/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), which
 * can't be used without the Play services app. connect() always succeeds: onConnected(null)
 * reaches the registered callbacks later, on the main thread, as Play services delivers it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract boolean isConnected();

    /** The context the client was built with. */
    public abstract Context getContext();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listener is dropped, and this stub's connect never fails, so onConnectionFailed is
         * never called, unlike Play services, which calls it when a connection fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The API is ignored here; the built client connects the same way whatever APIs were
         * added.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new LocalClient(context, callbacks);
        }
    }

    private static final class LocalClient extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;
        private boolean connecting;

        LocalClient(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connecting = false;
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                }
            });
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
