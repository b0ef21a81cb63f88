/*
 * Holds one card's progress snapshot as a plain data class, with counts and timestamps kept
 * exactly as given and no checks.
 */
package io.evnonix.core.database.entities

/**
 * Learner's progress on one card.
 * [status] is [STATUS_IN_PROGRESS] or [STATUS_COMPLETED]; [completedAt] is null
 * until the card is completed.
 */
data class CardProgressEntity(
    val cardId: String,
    val status: String,
    val pointsEarned: Int,
    val keywordsCleared: Int,
    val totalKeywords: Int,
    val startedAt: Long,
    val completedAt: Long?,
    val updatedAt: Long,
) {
    companion object {
        /**
         * The constructor accepts any String for status, so these constants are just the two
         * values named above.
         */
        const val STATUS_IN_PROGRESS = "in_progress"
        const val STATUS_COMPLETED = "completed"
    }
}
