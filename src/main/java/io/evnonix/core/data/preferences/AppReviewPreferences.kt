/*
 * Reads and writes the review prompt state straight from SharedPreferences on every call, with no
 * in-memory copy. Values are therefore current on each read but cannot be observed. Writes use
 * apply and are committed asynchronously.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * State for the in-app review prompt: when the prompt was last shown, and whether the user
 * already reviewed.
 */
@Singleton
class AppReviewPreferences @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Epoch millis the prompt was last shown, or 0 if never. */
    fun lastShownMs(): Long = prefs.getLong(KEY_LAST_SHOWN, 0L)

    /**
     * Stores whatever time the caller passes, replacing any earlier value.
     */
    fun markShown(nowMs: Long) = prefs.edit().putLong(KEY_LAST_SHOWN, nowMs).apply()

    /** True once the review has been marked as done. */
    fun hasReviewed(): Boolean = prefs.getBoolean(KEY_HAS_REVIEWED, false)

    /**
     * Within this class the flag only goes from false to true; only reset clears it.
     */
    fun markReviewed() = prefs.edit().putBoolean(KEY_HAS_REVIEWED, true).apply()

    /** Clears all stored review state. */
    fun reset() = prefs.edit().clear().apply()

    private companion object {
        const val PREFS_NAME = "bivr_app_review"
        const val KEY_LAST_SHOWN = "last_shown_ms"
        const val KEY_HAS_REVIEWED = "has_reviewed"
    }
}
