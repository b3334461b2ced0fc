// Stand-in for Google Play services, which only talk to Google's servers: connecting signs in the account of backend/data.json at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient() {}

    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    /**
     * Always succeeds without a network, unlike the real client, which can fail and report that to
     * connection-failed listeners.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
        });
    }

    public void disconnect() { connected = false; }

    public boolean isConnected() { return connected; }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {}

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            client.registerConnectionCallbacks(callback);
            return this;
        }

        /**
         * The API is ignored.
         */
        public Builder addApi(Api<?> api) { return this; }

        public GoogleApiClient build() { return client; }
    }
}
