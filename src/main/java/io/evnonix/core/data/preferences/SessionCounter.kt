/*
 * Counts completed sessions and records when the daily session was last completed. Both values
 * live only in SharedPreferences and are read fresh on each call, with no cached copy.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lightweight local counter for completed sessions.
 * Stores the total count and the last daily completion timestamp.
 * Persisted in SharedPreferences.
 */
@Singleton
class SessionCounter @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun current(): Int = prefs.getInt(KEY_COUNT, 0)

    /** Timestamp (ms) of the last daily completion. 0 if never. */
    fun lastCompletedMs(): Long = prefs.getLong(KEY_LAST_COMPLETED, 0L)

    fun markDailyCompleted(nowMs: Long) {
        prefs.edit().putLong(KEY_LAST_COMPLETED, nowMs).apply()
    }

    fun increment(): Int {
        // Read-then-write: for example, a stored count of 4 writes and returns 5. A missing key
        // counts as 0.
        val next = current() + 1
        prefs.edit().putInt(KEY_COUNT, next).apply()
        return next
    }

    fun reset() {
        // Both keys return to their "never" defaults in one edit.
        prefs.edit().putInt(KEY_COUNT, 0).putLong(KEY_LAST_COMPLETED, 0L).apply()
    }

    private companion object {
        const val PREFS_NAME = "bivr_session_counter"
        const val KEY_COUNT = "count"
        const val KEY_LAST_COMPLETED = "last_completed_ms"
    }
}
