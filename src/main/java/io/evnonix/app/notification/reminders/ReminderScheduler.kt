/*
 * Enqueues two unique periodic WorkManager jobs from the stored notification schedule. One is a
 * daily goal reminder whose first run is delayed until a nudge hour derived from the active
 * window. The other is a stake reminder that runs every three hours. [schedule] only launches the
 * work on a background scope, so callers return before anything is enqueued. Both requests use
 * fixed unique names with the UPDATE policy, so calling [schedule] again replaces the existing
 * requests rather than adding copies.
 */
package io.evnonix.app.notification.reminders

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.core.data.repository.NotificationScheduleRepository
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Two periodic workers:
 *  - [DailyGoalReminderWorker]: once a day, [NudgeBeforeWindowEndHours] before the active window ends.
 *  - [StakeReminderWorker]: every 3h: notifies about new misses + deadline warning.
 *
 * Call [schedule] to enqueue both; existing work is updated, not duplicated.
 */
@Singleton
class ReminderScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val notificationScheduleRepo: NotificationScheduleRepository,
) {
    /**
     * SupervisorJob stops one failed scheduling run from cancelling the scope, so later schedule()
     * calls still launch; Dispatchers.IO keeps the repository load off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun schedule() {
        scope.launch { scheduleNow() }
    }

    private suspend fun scheduleNow() {
        val prefs = notificationScheduleRepo.load()
        // The nudge hour is activeToHour minus 2, clamped to activeFromHour..23; e.g. a 9–22
        // window gives 20, while an 8–9 window gives 7, raised to 8.
        val nudgeHour = (prefs.activeToHour - NudgeBeforeWindowEndHours)
            .coerceIn(prefs.activeFromHour, 23)

        // Daily reminder
        val daily = PeriodicWorkRequestBuilder<DailyGoalReminderWorker>(1, TimeUnit.DAYS)
            .setInitialDelay(delayToNextHourMs(nudgeHour), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            daily,
        )

        // Stake: every 3 hours
        val stake = PeriodicWorkRequestBuilder<StakeReminderWorker>(3, TimeUnit.HOURS).build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            STAKE_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            stake,
        )
    }

    private fun delayToNextHourMs(hour: Int): Long {
        val zone = ZoneId.systemDefault()
        val now = ZonedDateTime.now(zone)
        val target = now.toLocalDate().atTime(hour, 0).atZone(zone)
        // A target at or before now moves to tomorrow: at 21:30 with hour 20, the first run waits
        // until 20:00 the next day, about 22.5 hours.
        val effective = if (target.isAfter(now)) target else target.plusDays(1)
        return Duration.between(now, effective).toMillis().coerceAtLeast(0)
    }

    private companion object {
        const val WORK_NAME = "DailyGoalReminder"
        const val STAKE_WORK_NAME = "StakeReminder"
        const val NudgeBeforeWindowEndHours = 2 // nudge this many hours before the active window ends
    }
}
