/*
 * Stores four notification on/off switches and three reminder dedupe markers in their own
 * SharedPreferences file. Each switch is read once at construction, with a default of true, into a
 * StateFlow. Its setter writes to storage and then updates the flow, so observers see the new
 * value at once. The dedupe markers are not mirrored. Callers read them before notifying and write
 * them afterwards so the same event is not announced twice.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Per-feature + system notification opt-outs, plus dedupe markers for reminders.
 * All toggles default to true.
 */
@Singleton
class NotificationToggleStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _systemEnabled = MutableStateFlow(prefs.getBoolean(KEY_SYSTEM_ENABLED, true))
    private val _dailyGoalEnabled = MutableStateFlow(prefs.getBoolean(KEY_DAILY_GOAL_ENABLED, true))
    private val _stakeDeadlineEnabled = MutableStateFlow(prefs.getBoolean(KEY_STAKE_DEADLINE_ENABLED, true))
    private val _stakeMissEnabled = MutableStateFlow(prefs.getBoolean(KEY_STAKE_MISS_ENABLED, true))

    val systemEnabled: StateFlow<Boolean> = _systemEnabled.asStateFlow()
    val dailyGoalEnabled: StateFlow<Boolean> = _dailyGoalEnabled.asStateFlow()
    val stakeDeadlineEnabled: StateFlow<Boolean> = _stakeDeadlineEnabled.asStateFlow()
    val stakeMissEnabled: StateFlow<Boolean> = _stakeMissEnabled.asStateFlow()

    fun setSystemEnabled(enabled: Boolean) {
        // The apply() call saves in the background, while the flow value below changes
        // immediately. In-process readers therefore never wait on disk.
        prefs.edit().putBoolean(KEY_SYSTEM_ENABLED, enabled).apply()
        _systemEnabled.value = enabled
    }

    fun setDailyGoalEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DAILY_GOAL_ENABLED, enabled).apply()
        _dailyGoalEnabled.value = enabled
    }

    fun setStakeDeadlineEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_STAKE_DEADLINE_ENABLED, enabled).apply()
        _stakeDeadlineEnabled.value = enabled
    }

    fun setStakeMissEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_STAKE_MISS_ENABLED, enabled).apply()
        _stakeMissEnabled.value = enabled
    }

    /** Daily-goal reminder dedupe: the last epoch day a reminder was recorded, or -1. */
    fun lastGoalReminderDay(): Long = prefs.getLong(KEY_LAST_GOAL_DAY, -1L)

    fun setLastGoalReminderDay(epochDay: Long) {
        // Epoch-day granularity allows at most one recorded reminder per calendar day. Comparing
        // against the default of -1 means no day has been recorded yet.
        prefs.edit().putLong(KEY_LAST_GOAL_DAY, epochDay).apply()
    }

    /** Stake dedupe: the deadline we've already warned for, or 0. */
    fun warnedDeadline(): Long = prefs.getLong(KEY_WARNED_DEADLINE, 0L)

    fun setWarnedDeadline(missAt: Long) {
        // A single deadline value is kept, so warning for a new deadline replaces the old marker.
        prefs.edit().putLong(KEY_WARNED_DEADLINE, missAt).apply()
    }

    /**
     * Returns the miss count we've already notified for the given sprint, or 0 if the
     * persisted marker is for a different sprint (= fresh sprint, no misses seen yet).
     */
    fun seenMisses(sprintStartedAt: Long): Int {
        // The miss count is tied to the sprint start time. For example, if the stored sprint is
        // 1000 with 2 misses seen, seenMisses(1000) returns 2 and seenMisses(2000) returns 0.
        val stored = prefs.getLong(KEY_MISSES_SPRINT, 0L)
        return if (stored == sprintStartedAt) prefs.getInt(KEY_MISSES_SEEN, 0) else 0
    }

    fun setSeenMisses(sprintStartedAt: Long, misses: Int) {
        // Both values are written in one edit so the count and its sprint stay paired on disk.
        prefs.edit()
            .putLong(KEY_MISSES_SPRINT, sprintStartedAt)
            .putInt(KEY_MISSES_SEEN, misses)
            .apply()
    }

    private companion object {
        const val PREFS_NAME = "bivr_notifications"
        const val KEY_SYSTEM_ENABLED = "system_enabled"
        const val KEY_DAILY_GOAL_ENABLED = "daily_goal_enabled"
        const val KEY_STAKE_DEADLINE_ENABLED = "stake_deadline_enabled"
        const val KEY_STAKE_MISS_ENABLED = "stake_miss_enabled"
        const val KEY_LAST_GOAL_DAY = "last_goal_reminder_day"
        const val KEY_WARNED_DEADLINE = "stake_warned_deadline"
        const val KEY_MISSES_SPRINT = "stake_misses_sprint"
        const val KEY_MISSES_SEEN = "stake_misses_seen"
    }
}
