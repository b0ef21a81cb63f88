/*
 * Groups achievements by category; the catalog sets one category per entry.
 */
package io.evnonix.core.achievements.model

/** High-level grouping of achievements. */
enum class AchievementCategory {
    VOCABULARY,
    LEVEL,
    TOPIC,
    STREAK,
    SPECIAL,
}
