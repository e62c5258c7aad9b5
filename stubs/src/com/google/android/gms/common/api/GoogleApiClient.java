/*
 * Stand-in for Google Play services' GoogleApiClient (Google Play services can't be had here):
 * connect() signs in with the device's first Google account and calls back onConnected on the
 * main thread; with no such account it calls back onConnectionFailed with SIGN_IN_REQUIRED and
 * no resolution.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() posts one task to the main looper that signs in as the first com.google account, with
 * no sign-in screen. If disconnect() runs first, the task returns at once. Listeners are called
 * from copies of their lists.
 */
public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            client.scopes.add(scope);
            return this;
        }

        /**
         * Returns the one client this builder made, so a second build() gives the same instance
         * and later add calls change it; Play services' build() makes a new client.
         */
        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private final List<Api> apis = new ArrayList<Api>();
    private final List<Scope> scopes = new ArrayList<Scope>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting = false;
    private String accountName = null;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        if (connecting || accountName != null) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length == 0) {
                    Log.i(TAG, "No Google account on the device");
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    }
                    return;
                }
                accountName = accounts[0].name;
                Log.i(TAG, "Connected as " + accountName + " to " + apis + " " + scopes);
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The signed-in account, for the Games and Plus stand-ins. */
    public String getAccountName() {
        if (accountName == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return accountName;
    }
}
