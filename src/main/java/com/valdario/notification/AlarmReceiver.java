/*
 * Reacts to two broadcasts. On the alarm action, it asks LiveWallpaperApplication for the next
 * background to unlock (-1 means none). For a valid index it broadcasts that index and stores
 * false under the background's preference key. It then loads and scales the raw image s<index> and
 * posts a notification that opens HomeActivity. It schedules another alarm if a background still
 * remains. On boot it does only the rescheduling, because AlarmManager alarms do not survive a
 * reboot.
 */
package com.valdario.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.activity.HomeActivity;
import com.valdario.helpers.ScalingPhotosHelper;

import java.io.InputStream;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * These identify the notification channel used from Android O.
     */
    public final String CHANNEL_ONE_ID = "com.sampledev.one", CHANNEL_ONE_NAME = "Channel One";
    NotificationManager notificationManager;
    /**
     * The big picture shown in the notification; it is replaced on every unlock.
     */
    public Bitmap pozadina;
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        // AlarmService gives its alarm the package name as its action, so this branch handles that
        // alarm.
        if (intent.getAction().equalsIgnoreCase(context.getPackageName())) {
            int backgroundToUnlock = LiveWallpaperApplication.nextBackgroundToUnlock(context);
            if (backgroundToUnlock > -1) {
                // The custom action is the package name plus CUSTOM_INTENT_ACTION, and the extra
                // carries the index.
                Intent customIntent = new Intent(context.getPackageName()+LiveWallpaperApplication.CUSTOM_INTENT_ACTION);
                customIntent.putExtra(LiveWallpaperApplication.BGD_TO_UNLOCK_INDEX, backgroundToUnlock);
                context.sendBroadcast(customIntent);
                SharedPreferences.Editor editor = context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME,
                        Context.MODE_PRIVATE).edit();
                // Example: index 3 writes false under BGD_PREFIX + "3". apply() writes to disk in
                // the background.
                editor.putBoolean(LiveWallpaperApplication.BGD_PREFIX+backgroundToUnlock, false);
                editor.apply();
                // If no resource is named s<index>, getIdentifier returns 0 and openRawResource
                // throws; the catch below handles that.
                try (InputStream inputStream = context.getResources().openRawResource(
                        context.getResources().getIdentifier("raw/s" + backgroundToUnlock, "raw", context.getPackageName()))) {
                    pozadina = BitmapFactory.decodeStream(inputStream);

                    // Fits the image to a 512-wide target for the expanded notification.
                    pozadina = ScalingPhotosHelper.scaleBitmapToDimension(pozadina, 512, 256);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    pozadina = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                }

                Intent homeIntent = new Intent(context, HomeActivity.class);
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK
                // opens HomeActivity in a fresh task.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its intent.
                PendingIntent pick = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android O a notification must name a channel; creating a channel whose id
                // already exists does not add a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                    Notification.Builder notificationBuilder = new Notification.Builder(context, CHANNEL_ONE_ID)
                            .setContentTitle(context.getString(R.string.notification_from))
                            .setContentText(context.getString(R.string.notification_main_text))
                            .setContentIntent(pick)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(pozadina))
                            .addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), pick)
                            .setAutoCancel(true);
                    // Both branches use the fixed id 1250, so each new notification replaces the
                    // previous one.
                    notificationManager.notify(1250, notificationBuilder.build());
                }
                else {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.notification_from))
                            .setContentText(context.getString(R.string.notification_main_text))
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pozadina))
                            .setContentIntent(pick)
                            .addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), pick);
                    notificationManager.notify(1250, notificationBuilder.build());
                }

                AlarmService alarm = new AlarmService(context);
                // The index is looked up again after this unlock, and the next alarm is set only
                // if another background remains.
                if (LiveWallpaperApplication.nextBackgroundToUnlock(context) > -1) {
                    alarm.stopAlarm();
                    alarm.startAlarm();
                }
            }
        }
        else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            if (LiveWallpaperApplication.nextBackgroundToUnlock(context) > -1) {
                AlarmService alarm = new AlarmService(context);
                alarm.stopAlarm();
                alarm.startAlarm();
            }
        }
    }
}
