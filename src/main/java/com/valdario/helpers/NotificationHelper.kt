package com.valdario.helpers

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * On API 33+ both the runtime permission and the app-level setting must allow notifications. Below
 * API 24 the method always returns true.
 */
fun areNotificationEnabled(context: Context, notificationManager: NotificationManager): Boolean {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            // Check POST_NOTIFICATIONS permission first
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED &&
                    notificationManager.areNotificationsEnabled()
        }

        // Check if notifications are enabled (Android 7.0+)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            // On API 24–32 no runtime permission exists, so only the user's app notification
            // setting decides.
            notificationManager.areNotificationsEnabled()
        }

        // Below Android 7.0: Always return true (notifications enabled by default)
        else -> true
    }
}
