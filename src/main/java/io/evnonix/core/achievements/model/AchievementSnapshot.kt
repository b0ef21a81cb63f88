package io.evnonix.core.achievements.model

import io.evnonix.core.model.CefrLevel

/**
 * A read-only snapshot of progress that achievements are evaluated against.
 */
data class AchievementSnapshot(
    /** Words learned so far. */
    val totalWordsLearned: Int,
    /** Reached CEFR level, or null if there is none yet. */
    val cefrLevel: CefrLevel?,
    /** Slugs of topics that have been completed. */
    val completedTopicSlugs: Set<String>,
    /** Best daily streak so far. */
    val bestDayStreak: Int,
)
