/*
 * Stand-in for FirebaseInstanceIdService of the Firebase Instance ID SDK (the served
 * firebase-iid no longer has it): the service told when the instance ID token changes. Each
 * start of the service (the INSTANCE_ID_EVENT the manifest declares) is a refresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
