// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base 8.x). There is no Play services
// app here: connect() always succeeds and calls onConnected (posted to the main looper, as Play services does);
// the APIs added (Drive, Plus) are the local stand-ins in these stubs, which read the context through getContext().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(Context context, ConnectionCallbacks connectedListener) {
        this.context = context;
        callbacks.add(connectedListener);
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        // Registering while already connected does not call onConnected here; the library then
        // calls it at once.
        if (!callbacks.contains(listener)) callbacks.add(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks connectedListener;

        /**
         * The failure listener is dropped and never called, as connect always succeeds here.
         */
        public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
            this.context = context;
            this.connectedListener = connectedListener;
        }

        /**
         * Ignored, like addScope; the library keeps each added API, and its build() needs at least
         * one.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectedListener);
        }
    }
}
