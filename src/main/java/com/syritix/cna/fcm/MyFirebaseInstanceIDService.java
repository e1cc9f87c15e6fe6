package com.syritix.cna.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syritix.cna.cache.AppUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Runs whenever the library issues or rotates the token. The new value is logged and
        // handed on, which has no effect yet.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppUtils.logDebug("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Hook for passing the token on; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
