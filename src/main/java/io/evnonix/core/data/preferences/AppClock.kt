/*
 * Gives the app its current time as real time plus a whole-day offset. The offset is kept both in
 * a StateFlow, so observers see changes, and in SharedPreferences, so it survives restarts.
 * advanceOneDay and reset both go through setOffset.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Source of "now" for the app: the system clock shifted by a persisted offset.
 *
 * The offset shifts by whole days.
 */
@Singleton
class AppClock @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The offset is loaded once at construction, and a missing key means 0.
     */
    private val _offsetDays = MutableStateFlow(prefs.getInt(KEY_OFFSET_DAYS, 0))
    val offsetDays: StateFlow<Int> = _offsetDays.asStateFlow()

    /** Epoch milliseconds, offset applied. */
    fun now(): Long = System.currentTimeMillis() + _offsetDays.value * MILLIS_PER_DAY

    /** Jump the clock forward one day. */
    fun advanceOneDay() = setOffset(_offsetDays.value + 1)

    /** Back to the real clock. */
    fun reset() = setOffset(0)

    /**
     * Memory is updated first, then the value is persisted asynchronously with apply.
     */
    private fun setOffset(value: Int) {
        _offsetDays.value = value
        prefs.edit().putInt(KEY_OFFSET_DAYS, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "bivr_app_clock"
        private const val KEY_OFFSET_DAYS = "offset_days"
        /**
         * The Int offset is multiplied by this Long, so the product is a Long; with an offset of
         * 2, now() returns real time plus 172,800,000 ms.
         */
        const val MILLIS_PER_DAY = 86_400_000L
    }
}
