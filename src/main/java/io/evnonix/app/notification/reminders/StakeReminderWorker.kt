/*
 * Runs periodically, reads the connected wallet's current sprint and, for monthly-plan sprints
 * only, posts up to two notifications: one when the miss count has grown and one when the miss
 * deadline is near. Deduplication state lives in NotificationToggleStore. Seen misses are stored
 * per sprint start, and the last warned deadline is stored as a single value, so each event
 * notifies once across runs.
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
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.chain.Wallet
import io.evnonix.core.data.preferences.NotificationToggleStore
import java.time.LocalTime

/**
 * Two stake notifications: (1) new misses: once per [SprintInfo.misses] increment;
 *  (2) the staking deadline ([SprintInfo.missAt]) is within [WarnWithinSec]: we warn,
 *  but only within [DayHours].
 *  Each fires at most once ([NotificationToggleStore.seenMisses]/`warnedDeadline`).
 */
@HiltWorker
class StakeReminderWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val chain: StakeChain,
    private val wallet: Wallet,
    private val preferences: NotificationToggleStore,
    private val systemNotifier: SystemNotifier,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Any exception from check is discarded and the run always reports success, so WorkManager
        // never retries it; the next periodic run simply checks again.
        runCatching { check() }
        return Result.success()
    }

    private suspend fun check() {
        val address = wallet.address.value ?: return
        val sprint = chain.sprint(address) ?: return

        if (sprint.plan != StakePlan.Month) return // only the monthly plan gets reminders.
        val pool = chain.pools().firstOrNull { it.plan == sprint.plan }
        // The pool matching the sprint's plan may be null when none matches; the resulting cost is
        // shown only in the deadline warning.
        val missGnot = gnot(missCost(sprint, pool))

        // (1) NEW miss: the miss count grew.
        reportMisses(sprint)

        // (2) Deadline (StakeInfo.missAt) is close.
        warnBeforeMiss(sprint, missGnot)
    }

    private fun reportMisses(sprint: SprintInfo) {
        val seen = preferences.seenMisses(sprint.startedAt)
        if (sprint.misses <= seen) return
        // The seen count is stored before the toggle check, so misses that happen while the toggle
        // is off are marked seen and are not reported after it is turned back on.
        preferences.setSeenMisses(sprint.startedAt, sprint.misses)
        if (!preferences.stakeMissEnabled.value) return
        val context = applicationContext.inAppLanguage()
        // The body shows the total lost so far, not only the new misses: a stake of 100 with 70
        // left reports 30.
        val missedGnot = gnot(sprint.stake - sprint.left)
        notify(
            title = context.getString(R.string.stake_missed_notif_title),
            body = context.getString(R.string.stake_missed_notif_body, missedGnot),
        )
    }

    private fun warnBeforeMiss(sprint: SprintInfo, missGnot: String) {
        if (!preferences.stakeDeadlineEnabled.value) return
        if (sprint.status != SprintStatus.Active || sprint.missAt == 0L) return
        // missAt is in epoch seconds, so the current millisecond time is divided by 1000 first.
        val secondsLeft = sprint.missAt - System.currentTimeMillis() / 1000L
        if (secondsLeft <= 0 || secondsLeft > WarnWithinSec) return // either already missed or the deadline is still far away.
        // The warning does not wake the user at night: only within DayHours.
        if (LocalTime.now().hour !in DayHours) return
        // Don't repeat the warning for the same deadline.
        if (preferences.warnedDeadline() == sprint.missAt) return
        // Whole hours are rounded up by adding one: 5,400 seconds left gives 1 + 1 = 2.
        val hoursLeft = (secondsLeft / 3600).toInt() + 1
        val context = applicationContext.inAppLanguage()
        notify(
            title = context.getString(R.string.stake_deadline_notif_title),
            body = context.getString(R.string.stake_deadline_notif_body, hoursLeft, missGnot),
        )
        // This is stored only after notifying, so runs skipped by the daytime check can still warn
        // later, and a new missAt value warns again.
        preferences.setWarnedDeadline(sprint.missAt)
    }

    private fun notify(title: String, body: String) =
        systemNotifier.notify(
            title = title,
            body = body,
            channelId = SystemNotifier.CHANNEL_STAKE,
            intentAction = SystemNotifier.ACTION_OPEN_STAKE,
        )

    private companion object {
        /** Warn when the deadline is at most this many seconds away. */
        const val WarnWithinSec = 43_200L // 12 hours

        /** Hours of the day (inclusive) in which the deadline warning may fire. */
        val DayHours = 8..21
    }
}
