package io.evnonix.core.achievements.model

/**
 * Presentation hints for an [Achievement].
 */
data class AchievementDisplay(
    val showOverlay: Boolean = true,
    val overlayStyle: OverlayStyle = OverlayStyle.STANDARD,
    /** Optional accent color as ARGB. */
    val accentColorArgb: Long? = null,
    /** Optional emoji shown for the achievement. */
    val emoji: String? = null,
)
