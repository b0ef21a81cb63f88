/*
 * Runs as a background WorkManager job that posts at most one reminder per local calendar day.
 * doWork hands off to maybeNotify, which checks the stored last-reminder day, the active-hour
 * window and today's learned count. It then picks one of three notifications: a stake warning from
 * stakeMissWarning, a mid-month progress message or the plain daily nudge. Every path that posts
 * stores today's epoch day, and that stored day blocks later runs on the same day.
 */
package io.evnonix.app.notification.reminders

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.evnonix.app.R
import io.evnonix.app.notification.SystemNotifier
import io.evnonix.app.stake.StakeChain
import io.evnonix.app.stake.gnot
import io.evnonix.app.stake.missCost
import io.evnonix.app.stake.windowOpen
import io.evnonix.core.chain.Wallet
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.NotificationToggleStore
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.data.repository.NotificationScheduleRepository
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Checks whether the user met today's word goal. If not and the current hour is within
 * the user's active hours, posts a reminder (at most one per day). A stake warning takes
 * precedence over the goal reminder.
 *
 * Failures are swallowed: the worker always reports success.
 */
@HiltWorker
class DailyGoalReminderWorker
/**
 * WorkManager supplies the Context and WorkerParameters at run time; Hilt injects the other
 * dependencies.
 */
@AssistedInject
constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val notificationPreferences: NotificationToggleStore,
    private val gamePreferences: GamePreferences,
    private val progressRepository: MiniGameProgressRepository,
    private val notificationScheduleRepo: NotificationScheduleRepository,
    private val clock: AppClock,
    private val systemNotifier: SystemNotifier,
    private val chain: StakeChain,
    private val wallet: Wallet,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Any exception from maybeNotify is dropped, so WorkManager never sees a failure or
        // schedules a retry. A run that throws before recording the day can still notify on a
        // later run that day.
        runCatching { maybeNotify() }
        return Result.success()
    }

    private suspend fun maybeNotify() {
        val nowMillis = clock.now()
        val zone = ZoneId.systemDefault()
        val localNow = Instant.ofEpochMilli(nowMillis).atZone(zone)
        // The per-day key is the epoch day in the system zone, so changing the device zone can
        // change which day counts as today.
        val todayEpochDay: Long = localNow.toLocalDate().toEpochDay()

        // Already notified today? Do nothing.
        if (notificationPreferences.lastGoalReminderDay() == todayEpochDay) return

        // Outside the user's active hours? Don't notify.
        val schedule = notificationScheduleRepo.load()
        val hour = localNow.hour
        // The window is half-open. With from 8 and to 22, hours 8 through 21 pass and hour 22 does
        // not. If from is not below to, no hour passes.
        if (hour < schedule.activeFromHour || hour >= schedule.activeToHour) return

        val goal: Int = gamePreferences.dailyWordGoal.value
        val startOfDay = localNow
            .toLocalDate()
            .atStartOfDay(zone)
            .toInstant()
            .toEpochMilli()
        // This counts words learned since local midnight of today.
        val learnedToday: Int = progressRepository.learnedCountSince(startOfDay)
        val goalMet = learnedToday >= goal

        // Stake : si la fenêtre est ouverte et que manquer le but coûterait du GNOT,
        // cet avertissement passe en priorité.
        val stakeAlert = runCatching { stakeMissWarning() }.getOrNull()
        // The stake check runs before the goal tests, so the warning is posted even when the goal
        // is met or below the minimum. Recording the day then stops any goal reminder later that
        // day.
        if (stakeAlert != null) {
            systemNotifier.notify(
                title = stakeAlert.first,
                body = stakeAlert.second,
                channelId = SystemNotifier.CHANNEL_STAKE,
                intentAction = SystemNotifier.ACTION_OPEN_STAKE,
            )
            notificationPreferences.setLastGoalReminderDay(todayEpochDay)
            return
        }

        // Goal already met, too small to be worth a reminder, or goal reminders switched off.
        if (goalMet || goal < MinGoalForReminder || !notificationPreferences.dailyGoalEnabled.value) return

        // Words left to study today to meet the daily goal.
        val remaining = goal - learnedToday

        // Resolve strings in the in-app language.
        val context = applicationContext.inAppLanguage()

        // Mid-month: personalise with month-to-date progress alongside the nudge.
        val dayOfMonth = localNow.dayOfMonth
        // Days 11 through 20 are included. For example, with goal 30, 12 learned today and day 15,
        // remaining is 18, and the monthly body shows the month's count and 18.
        if (dayOfMonth in MidMonthFrom..MidMonthTo) {
            val startOfMonth = localNow
                .toLocalDate()
                .withDayOfMonth(1)
                .atStartOfDay(zone)
                .toInstant()
                .toEpochMilli()
            val learnedMonthToDate: Int = progressRepository.learnedCountSince(startOfMonth)

            systemNotifier.notify(
                title = context.getString(R.string.reminder_monthly_title),
                body = context.getString(
                    R.string.reminder_monthly_body,
                    learnedMonthToDate,
                    remaining,
                ),
                channelId = SystemNotifier.CHANNEL_DAILY_GOAL,
            )
            notificationPreferences.setLastGoalReminderDay(todayEpochDay)
            return
        }

        // Default daily body (the goal is still to be reached).
        systemNotifier.notify(
            title = context.getString(R.string.reminder_goal_title),
            body = context.getString(R.string.reminder_goal_body, remaining),
            channelId = SystemNotifier.CHANNEL_DAILY_GOAL,
        )
        notificationPreferences.setLastGoalReminderDay(todayEpochDay)
    }

    /** Avertit si la fenêtre est ouverte et qu'un raté coûte du GNOT. */
    private suspend fun stakeMissWarning(): Pair<String, String>? {
        // With no wallet address there is no stake to check.
        val owner = wallet.address.value ?: return null
        // Both chain calls share one 8-second limit. A timeout or a missing sprint yields null,
        // and pool is null when no pool's plan matches the sprint's plan.
        val (sprint, pool) = withTimeoutOrNull(8_000L) {
            val sprint = chain.sprint(owner) ?: return@withTimeoutOrNull null
            sprint to chain.pools().firstOrNull { it.plan == sprint.plan }
        } ?: return null
        // Time is passed in whole seconds since the epoch, taken from the system clock.
        if (!windowOpen(sprint, System.currentTimeMillis() / 1000L)) return null
        val cost = missCost(sprint, pool)
        // Only a positive cost produces a warning.
        if (cost <= 0) return null
        val context = applicationContext.inAppLanguage()
        return context.getString(R.string.reminder_stake_title) to
            context.getString(R.string.reminder_stake_body, gnot(cost))
    }

    companion object {
        /** Mid-month window, when the monthly body replaces the daily one. */
        const val MidMonthFrom: Int = 11
        const val MidMonthTo: Int = 20

        /** Daily goals below this get no goal reminder. */
        const val MinGoalForReminder: Int = 16
    }

}
