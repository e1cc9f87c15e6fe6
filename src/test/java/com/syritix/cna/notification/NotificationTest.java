/*
 * Follows the word-of-day alarm: starting home must create the notification channel and schedule
 * an alarm for 7:00 the next day. Firing it must post NOTIFICATION_ID and leave a next alarm
 * scheduled, and the settings switch turns the alarm off and on. Boot-completed broadcasts are
 * checked with the setting off, where no alarm comes back, and on, where a dropped alarm is set
 * again.
 */
package com.syritix.cna.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The word-of-day alarm follows the setting, posts the notification and survives a reboot. */
public class NotificationTest extends AppTestCase {

    @Test
    public void wordOfDayAlarmPostsNotificationAndFollowsTheSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityHome home = startHome(null).get();

        assertNotNull(manager.getNotificationChannel("my_channel_01"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The trigger must fall on tomorrow's day of the year at 07:00 local time.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        alarms.fireAlarm(alarm);
        idle();
        // the alarm fires once; the receiver sets the next day's
        assertNotNull(alarms.peekNextScheduledAlarm());
        Notification posted = shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Tapping the notification must open ActivityHome.
        assertEquals(ActivityHome.class.getName(), tap.getComponent().getClassName());

        home.onItemSelected(null, 7);
        idle();
        View wordOfDay = home.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView()
                .findViewById(R.id.word_suggestion_switch);
        // Turning the switch off removes the alarm, and a boot broadcast must not bring it back.
        wordOfDay.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
        wordOfDay.performClick();
        // a reboot drops the alarm; the receiver sets it again
        alarmManager.cancel(alarms.peekNextScheduledAlarm().operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}
