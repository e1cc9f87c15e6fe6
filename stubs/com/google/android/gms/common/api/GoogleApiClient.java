/*
 * Stand-in for Google Play services' GoogleApiClient (the sign-in part is a plain stand-in by
 * rule; the served one takes an AndroidX activity). An auto-managed client is connected from
 * build() until stopAutoManage or disconnect. Nothing here fails, so the connection-failed
 * listener is never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private FragmentActivity managingActivity;
    private boolean connected;

    private GoogleApiClient(FragmentActivity managingActivity) {
        this.managingActivity = managingActivity;
        connected = managingActivity != null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (managingActivity == activity) {
            managingActivity = null;
            disconnect();
        }
    }

    public void disconnect() {
        connected = false;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private FragmentActivity managingActivity;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managingActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(managingActivity);
        }
    }
}
