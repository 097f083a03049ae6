/*
 * Schedules a one-shot wake-up alarm that sends AlarmReceiver the package-name action, with a
 * delay that depends on the hour of day. stopAlarm cancels the PendingIntent this instance holds
 * and clears its fields.
 */
package com.valdario.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {
    public Context context;
    public AlarmManager am;
    public PendingIntent mAlarmSender;

    public AlarmService (Context context) {
        this.context = context;
    }

    public void startAlarm () {
        Calendar calendar = Calendar.getInstance();
        // The hour is read one minute ahead. Example: at 9:59 the hour counts as 10, giving a
        // 24-hour delay.
        calendar.add(Calendar.MINUTE, 1);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());
        mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed time keeps counting through sleep, which matches the ELAPSED_REALTIME_WAKEUP
        // type below.
        long alarmTime = SystemClock.elapsedRealtime();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int offset = 14;
        if (hour < 10) // BEFORE 10H ADD 34 HOURS, BEFORE 20H ADD 24, ELSE 14
            offset = 34;
        else if (hour < 20)
            offset = 24;
        // This is int arithmetic: the largest case, 34 * 3,600,000 = 122,400,000, stays within int
        // range.
        long millis = offset * 60 * 60 * 1000;

        alarmTime = alarmTime + millis;

        // From KitKat, set() may be deferred or batched, so setExact is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, mAlarmSender);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, mAlarmSender);
        }
    }

    public void stopAlarm () {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent exists only if startAlarm ran on this same instance.
        if (mAlarmSender != null) {
            am.cancel(mAlarmSender);
        }
        mAlarmSender = null;
        am = null;
    }
}
