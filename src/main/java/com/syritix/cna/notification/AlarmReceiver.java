/*
 * Receives either the boot broadcast or the daily alarm that NotificationHelper arms. On boot it
 * only re-arms the daily alarm, and only when word suggestions are enabled. Any other broadcast
 * posts the word-of-day notification under NOTIFICATION_ID, so a repeat replaces the shown
 * notification instead of adding another.
 */
package com.syritix.cna.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syritix.cna.cache.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction() != null && context != null
				&& intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
			if (AppUtils.isWordSuggestionOn(context)) {
				NotificationHelper.scheduleDailyAlarm(context);
			}
			return;
		}

		// Reached for every non-boot intent, including a null action, so the fifteen-minute
		// reminder also lands here.
		Notification n = NotificationHelper.buildNotification(context);
		NotificationManager notificationManager = NotificationHelper.getNotificationManager(context);
		notificationManager.notify(NotificationHelper.NOTIFICATION_ID, n);
		// From M on the alarm fires once, so the next day's is set here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationHelper.scheduleDailyAlarm(context);
		}

	}

}
