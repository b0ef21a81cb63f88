/*
 * Holds the daily hour window and intensity for notifications, along with hour bounds and
 * defaults.
 */
package io.evnonix.core.model

/**
 * User's notification settings.
 */
data class NotificationPreferences(
    val activeFromHour: Int,
    val activeToHour: Int,
    val intensity: NotificationIntensity,
) {
    /**
     * These hour bounds are only constants; the constructor does not check values against them.
     */
    companion object {
        const val MIN_HOUR = 0
        const val MAX_HOUR = 24
        const val DEFAULT_FROM = 9
        const val DEFAULT_TO = 21

        val Default = NotificationPreferences(
            activeFromHour = DEFAULT_FROM,
            activeToHour = DEFAULT_TO,
            intensity = NotificationIntensity.Regular,
        )
    }
}
