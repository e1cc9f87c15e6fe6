/*
 * Schedules, builds and cancels the word-of-day reminder. scheduleDailyAlarm arms an alarm that
 * targets AlarmReceiver, which gets the notification from buildNotification and posts it through
 * getNotificationManager. From Android M the receiver re-arms the alarm after each firing. The
 * static alarm manager and pending intent fields hold the last alarms scheduled. On Android O and
 * later, posting needs a channel, which initNotifications and buildNotification both create under
 * the same id.
 */
package com.syritix.cna.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import java.util.Calendar;

public class NotificationHelper {

	/**
	 * Serves as the notification id and as the request code of both the daily alarm and the
	 * notification's tap intent; posting again with it replaces the shown notification.
	 */
	public static int NOTIFICATION_ID = 100;
	/**
	 * Request code for the fifteen-minute reminder and for the broadcast that cancelAlarm
	 * rebuilds.
	 */
	public static int ALARM_REQUEST_CODE = 101;

	private static AlarmManager dailyAlarmManager;
	private static AlarmManager reminderAlarmManager;
	private static PendingIntent dailyAlarmIntent;
	private static PendingIntent reminderAlarmIntent;
	private static String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * Only date, hour and minute are set, so seconds and milliseconds carry over from now: a call
	 * at 21:34:12 arms 07:00:12 the next day. Adding one to DATE on the last day of a month rolls
	 * into the next month, because Calendar is lenient by default.
	 */
	public static void scheduleDailyAlarm(Context context) {

		// next day at 07:00
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		calendar.set(Calendar.HOUR_OF_DAY, 7);
		calendar.set(Calendar.MINUTE, 0);

		// cancelAlarm disables the AlarmReceiver component, so it must run before the enable step
		// below; in the other order the receiver would stay disabled and neither alarms nor the
		// boot broadcast would reach it.
		cancelAlarm(context, AlarmReceiver.class);

		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, AlarmReceiver.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		Intent intent = new Intent(context, AlarmReceiver.class);
		// The request code and target must match cancel(Context), or that cancel will not find
		// this alarm.
		dailyAlarmIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		dailyAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Before M the alarm repeats every day. From M on, setExactAndAllowWhileIdle fires once
		// and can run in Doze, and AlarmReceiver sets the next one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			dailyAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					dailyAlarmIntent);
		} else {
			dailyAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), dailyAlarmIntent);
		}
	}

	/**
	 * Disables the receiver component, then cancels the broadcast that matches receiverClz and
	 * ALARM_REQUEST_CODE, both in AlarmManager and as a pending intent, so a later getBroadcast
	 * with the same pair creates a new one.
	 */
	private static void cancelAlarm(Context context, Class<?> receiverClz) {
		ComponentName receiver = new ComponentName(context, receiverClz);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		Intent intent = new Intent(context, receiverClz);
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		sender.cancel();
	}

	/**
	 * Builds the notification but does not post it. Tapping opens ActivityHome with the
	 * word_of_day extra, and FLAG_ACTIVITY_CLEAR_TOP brings an existing ActivityHome to the top
	 * instead of stacking a new one. Auto-cancel removes the notification once it is tapped.
	 */
	public static Notification buildNotification(Context context) {

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent resultIntent = new Intent(context, ActivityHome.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtra("word_of_day", true);
		PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			notification = new NotificationCompat.Builder(context).setContentIntent(pending)
					.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.notification_content)).setAutoCancel(true).build();
		} else {
			// Must equal the id in initNotifications so both create and post on one channel;
			// creating a channel whose id already exists adds no duplicate.
			String channelId = "my_channel_01";
			CharSequence channelName = context.getString(R.string.channel_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

			notification = new Notification.Builder(context, channelId).setContentTitle(context.getString(R.string.app_name))
					.setContentText("Time to learn a new word!").setContentIntent(pending)
					.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).build();
			NotificationManager notificationManager = getNotificationManager(context);
			notificationManager.createNotificationChannel(channel);
		}

		return notification;
	}

	/**
	 * Repeats about every 15 minutes (AlarmManager.INTERVAL_FIFTEEN_MINUTES). The first run is
	 * 15 minutes from now. ELAPSED_REALTIME does not wake the device.
	 */
	public static void scheduleReminder(Context context) {
		// Targets the same receiver as the daily alarm, so each firing posts the same
		// notification; only the request code differs.
		Intent intent = new Intent(context, AlarmReceiver.class);
		reminderAlarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		reminderAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		reminderAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, reminderAlarmIntent);
	}

	/**
	 * Any exception is logged twice, through logException and logError, and is not rethrown, so
	 * callers see no failure.
	 */
	public static void cancel(Context context) {
		try {
			AlarmManager alarmManager = (AlarmManager) (context.getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE));

			Intent intent = new Intent(context, AlarmReceiver.class);

			PendingIntent pIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.cancel(pIntent);
		} catch (Exception e) {
			AppUtils.logException(TAG, "error in cancelAlarmRTC", e);
			AppUtils.logError(e, TAG, "error in cancelAlarmRTC");
		}
	}

	/**
	 * Creates the channel the word-of-day notification is posted on (Android O and later).
	 */
	public static void initNotifications(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("my_channel_01",
					context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			getNotificationManager(context).createNotificationChannel(channel);
		}
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
