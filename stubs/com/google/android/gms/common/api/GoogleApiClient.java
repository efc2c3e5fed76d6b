// Stand-in for Google Play services' GoogleApiClient. The Play services app is not here; the
// stand-in services work from the device's own LocationManager, so connecting always succeeds:
// connect() calls onConnected on the main thread, as the real client does once it is ready.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Connecting to the device's own services cannot fail, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private final Runnable onConnected = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context.getApplicationContext();
        this.callbacks = new ArrayList<>(callbacks);
    }

    /** The context whose LocationManager the location services use. */
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (!connected) {
            handler.removeCallbacks(onConnected);
            handler.post(onConnected);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(onConnected);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
