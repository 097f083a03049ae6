/*
 * Drives the daily unlock through Robolectric's alarm shadow. AlarmService.startAlarm schedules
 * one alarm. Firing it unlocks the next locked background among backgrounds_4 to backgrounds_6,
 * broadcasts the unlocked index, posts a notification and sets the alarm again while any of them
 * is still locked. AlarmReceiver, on boot, sets the alarm only while something is still locked.
 * alarmOffsetAt changes the default time zone to give a chosen local hour and measures how far
 * ahead the alarm is set.
 */
package com.valdario.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.valdario.R;
import com.valdario.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyUnlockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow over the app's own AlarmManager, which lists and fires the alarms the code schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private SharedPreferences prefs() {
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
    }

    private void fireTheAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm must be pending each time, so setting it again replaces the old one
        // rather than adding another.
        assertEquals(1, scheduled.size());
        alarms.fireAlarm(scheduled.get(0));
        // Runs what the receiver posted to the main looper, such as the broadcast and the
        // notification.
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void eachAlarmUnlocksTheNextBackgroundTellsTheAppAndRearmsWhileAnyIsLocked() {
        new AlarmService(app).startAlarm();
        fireTheAlarm();

        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertFalse(prefs().getBoolean("backgrounds_4", true));
        assertTrue(prefs().getBoolean("backgrounds_5", false));
        Intent unlocked = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> (app.getPackageName() + "custom_intent_action").equals(sent.getAction())).findFirst().get();
        // Background 4 was unlocked; the default 0 makes a missing extra fail.
        assertEquals(4, unlocked.getIntExtra("bd_unlock_index", 0));

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1250);
        assertEquals(app.getString(R.string.notification_from), notification.extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // gif 4's 160x240 picture, not the launcher icon
        assertEquals(160 / 240f, picture.getWidth() / (float) picture.getHeight(), 0.01f);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        fireTheAlarm();
        fireTheAlarm();
        assertFalse(prefs().getBoolean("backgrounds_6", true));
        // Once backgrounds 5 and 6 are unlocked, nothing is left locked and no alarm is set again.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootRearmsTheAlarmOnlyWhileABackgroundIsLocked() {
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getScheduledAlarms().get(0).operation);
        prefs().edit().putBoolean("backgrounds_4", false).putBoolean("backgrounds_5", false)
                .putBoolean("backgrounds_6", false).commit();
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** Hours after now that the alarm is set for, when the local time in a minute is {@code hour}. */
    private long alarmOffsetAt(int hour) {
        // The JVM-wide default zone is restored in finally, so a failed assertion cannot leave
        // later tests in a shifted zone.
        TimeZone original = TimeZone.getDefault();
        try {
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.add(Calendar.MINUTE, 1);
            // Example: wanting 9 when UTC shows 7 gives a shift of 2, so GMT+2; with UTC at 22 the
            // shift is 11; with UTC at 20 the shift is 13, which is above 12 and becomes GMT-11.
            int shift = (hour - utc.get(Calendar.HOUR_OF_DAY) + 24) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", shift > 12 ? shift - 24 : shift)));
            AlarmService service = new AlarmService(app);
            service.startAlarm();
            long at = alarms.getScheduledAlarms().get(0).triggerAtTime;
            // Stopped after reading, so the next call finds only its own alarm at index 0.
            service.stopAlarm();
            // Integer division drops any part hour, so the result is in whole hours.
            return (at - SystemClock.elapsedRealtime()) / 3_600_000L;
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void theAlarmComesNextDayAtAboutTheSameTimeWhateverTheHour() {
        // From 9 the alarm lands in the next day's 19 o'clock hour, from 10 and 19 a full day
        // later, and from 20 in the next day's 10 o'clock hour.
        assertEquals(34, alarmOffsetAt(9));
        assertEquals(24, alarmOffsetAt(10));
        assertEquals(24, alarmOffsetAt(19));
        assertEquals(14, alarmOffsetAt(20));
    }
}
