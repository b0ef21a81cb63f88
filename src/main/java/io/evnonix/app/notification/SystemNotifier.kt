/*
 * Posts high-priority system notifications on one of three channels, which are registered when the
 * singleton is constructed. notify checks the user toggle, the foreground state and the
 * permission, returning silently if any check fails. It then builds the notification and attaches
 * a tap intent that relaunches the app's launcher activity with an optional action and data. Each
 * notification is posted under a fresh id.
 */
package io.evnonix.app.notification

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.app.R
import io.evnonix.app.notification.reminders.inAppLanguage
import io.evnonix.core.data.preferences.NotificationToggleStore
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Posts system notifications.
 *
 * Channel names and descriptions are resolved in the app's language.
 * No notification is posted while the app is in the foreground.
 */
@Singleton
class SystemNotifier @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val preferences: NotificationToggleStore,
    private val foregroundState: AppForegroundState,
) {
    companion object {
        const val CHANNEL_ID = "general_high"
        const val CHANNEL_DAILY_GOAL = "daily_goal_high"
        const val CHANNEL_STAKE = "stake_high"
        const val ACTION_OPEN_STAKE = "io.evnonix.app.OPEN_STAKE"
    }

    /**
     * Each post uses incrementAndGet, so ids start at 1001 and differ within the process, and
     * every notification is added rather than replacing an earlier one.
     */
    private val nextId = AtomicInteger(1_000)

    init {
        // Runs once per singleton, so the channels exist before the first notify posts to them.
        ensureChannel()
    }

    fun notify(
        title: String,
        body: String,
        @DrawableRes largeIconRes: Int? = null,
        channelId: String = CHANNEL_ID,
        intentAction: String? = null,
        intentData: android.net.Uri? = null,
    ) {
        // channelId is used as given; ensureChannel registers only the three constant ids.
        if (!preferences.systemEnabled.value) return
        // No notification while the app is in the foreground.
        if (foregroundState.isForeground()) return
        if (!hasPermission()) return
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // When no launch intent exists the notification is posted without a tap action.
        openAppIntent(intentAction, intentData)?.let(builder::setContentIntent)
        // A missing or unconvertible drawable is swallowed by runCatching, and the notification is
        // posted without a large icon.
        largeIconRes?.let { resId ->
            runCatching { ContextCompat.getDrawable(context, resId)?.toBitmap() }
                .getOrNull()
                ?.let(builder::setLargeIcon)
        }

        NotificationManagerCompat.from(context).notify(nextId.incrementAndGet(), builder.build())
    }

    /**
     * Returns null when the package has no launcher activity.
     */
    private fun openAppIntent(actionString: String?, intentData: android.net.Uri? = null): PendingIntent? {
        val launchIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName) ?: return null
        launchIntent.apply {
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TOP
            // reuses an existing launcher activity instead of stacking another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            actionString?.let { action = it }
            intentData?.let { data = it }
        }
        // Distinct action/data pairs get distinct PendingIntents.
        val requestCode = (actionString?.hashCode() ?: 0) xor (intentData?.hashCode() ?: 0)
        // Worked example: with an action and no data, the request code is the action's hashCode
        // xor 0; with neither, it is 0. FLAG_UPDATE_CURRENT lets a later post with the same code
        // refresh the earlier PendingIntent.
        return PendingIntent.getActivity(
            context, requestCode, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Below Android 13 posting needs no runtime permission, so only newer versions query
     * POST_NOTIFICATIONS.
     */
    private fun hasPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

    private fun ensureChannel() {
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java)
            ?: return
        // Labels follow the in-app language rather than the system locale, resolved once at
        // construction.
        val localizedContext = context.inAppLanguage()
        val general = NotificationChannel(
            CHANNEL_ID,
            localizedContext.getString(R.string.notif_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = localizedContext.getString(R.string.notif_channel_desc)
        }
        val dailyGoal = NotificationChannel(
            CHANNEL_DAILY_GOAL,
            localizedContext.getString(R.string.notif_channel_daily_goal_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = localizedContext.getString(R.string.notif_channel_daily_goal_desc)
        }
        val stake = NotificationChannel(
            CHANNEL_STAKE,
            localizedContext.getString(R.string.notif_channel_stake_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = localizedContext.getString(R.string.notif_channel_stake_desc)
        }
        // Registers all three channels in one call; re-registering an existing id does not
        // override the importance the user has set.
        manager.createNotificationChannels(listOf(general, dailyGoal, stake))
    }
}
