package io.evnonix.core.achievements.model

import io.evnonix.core.model.CefrLevel

/**
 * The condition that unlocks an achievement. The first field of each data class
 * is the comparison value; the matching user value is compared against it.
 */
sealed interface AchievementTrigger {

    /** User has learned at least [count] words. */
    data class WordsLearned(val count: Int) : AchievementTrigger

    /** User's CEFR level is at or beyond [level] (e.g. B1 → unlocks at B1, B2, C1…). */
    data class LevelReached(val level: CefrLevel) : AchievementTrigger

    /** User has completed the topic [topicSlug]. */
    data class TopicCompleted(val topicSlug: String) : AchievementTrigger

    /** User's *best ever* day streak is at least [days] (not the current streak). */
    data class DayStreak(val days: Int) : AchievementTrigger
}
