/*
 * Immutable snapshot of home screen data; defaults describe an evening screen with no topics or
 * progress yet.
 */
package io.evnonix.app.home

data class HomeUiState(
    val timeOfDay: TimeOfDay = TimeOfDay.EVENING,
    val hasContent: Boolean = false,
    val progressPercent: Int = 0,
    val estimatedMinutes: Int = 3,
    val topics: List<TopicCard> = emptyList(),
    val canPlay: Boolean = true,
    val canReview: Boolean = false,
    val unlockedAchievementsCount: Int = 0,
)
