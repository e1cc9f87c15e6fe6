/*
 * Receives push messages. Data payloads are dispatched key by key to app actions, while
 * notification payloads are only logged. Only the "test" and "theme" keys cause any work; "launch"
 * and "practice" are accepted but do nothing, and other keys fall through the switch.
 */
package com.syritix.cna.fcm;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logDebug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppUtils.logDebug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            AppUtils.logDebug("MyFirebaseMsgService", "Message data getFrom: " + remoteMessage.getFrom());
            AppUtils.logDebug("MyFirebaseMsgService", "Message data getMessageId: " + remoteMessage.getMessageId());
            AppUtils.logDebug("MyFirebaseMsgService", "Message data getMessageType: " + remoteMessage.getMessageType());

            // A message can carry both payload kinds. Each kind is checked independently, so data
            // handling finishes before the notification fields are logged.
            handleDataMessage(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppUtils.logDebug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            AppUtils.logDebug("MyFirebaseMsgService", "Message data getLink: " + remoteMessage.getNotification().getLink());
            AppUtils.logDebug("MyFirebaseMsgService", "Message data getTitle: " + remoteMessage.getNotification().getTitle());
            AppUtils.logDebug("MyFirebaseMsgService", "Message data getTag: " + remoteMessage.getNotification().getTag());
        }
    }

    /**
     * Walks the map in its iteration order, so a message holding both "test" and "theme" triggers
     * both actions. Each value must be non-null, because toString is called on it for the log
     * line.
     */
    private void handleDataMessage(Map<String, String> data) {
        AppUtils.logDebug("MyFirebaseMsgService", "Short lived task is done.");

        for ( String key : data.keySet() ) {
            AppUtils.logDebug("MyFirebaseMsgService", "Key: " + key + " Value: " + data.get(key).toString());

            switch (key) {
                case "launch":
                case "practice":
                    break;
                case "test":
                    // Delegates to the shared TestHelper; no data value is passed along, so only
                    // the presence of the key matters.
                    TestHelper.getInstance().handleTestMessage();
                    break;
                case "theme":
                    // The theme toast appears only when AppUtils reports the theme was changed
                    // once. Pushes arrive on a worker thread, so the toast is posted to the main looper.
                    if (AppUtils.isThemeChangedOnce(getApplicationContext())) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The application context both shows the toast and loads the
                                // string resource, so no activity has to be alive.
                                AppUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.push_theme_text));
                            }
                        });
                    }
                    break;
            }
        }
    }

}
