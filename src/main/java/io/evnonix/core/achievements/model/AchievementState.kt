package io.evnonix.core.achievements.model

/**
 * The runtime state of one achievement for the current user: catalog definition
 * plus its unlock status, first-unlock time and live progress (0.0 – 1.0).
 */
data class AchievementState(
    val achievement: Achievement,
    val unlocked: Boolean,
    val unlockedAtMs: Long?,
    val progress: Float,
)
