/*
 * Snapshot of a learner's points, rating, answer counts and position within the current card's
 * keywords.
 */
package io.evnonix.core.model

data class LearnerProgress(
    val totalPoints: Int,
    val rating: Int,
    val totalAttempts: Int,
    val totalCorrect: Int,
    val currentCardId: String?,
    val currentKeywordIndex: Int,
    val updatedAt: Long,
) {
    companion object {
        /**
         * Starting state gives 10 points rather than zero, no attempts, and a null card id,
         * meaning no card is in progress yet.
         */
        val Empty = LearnerProgress(
            totalPoints = 10,
            rating = 0,
            totalAttempts = 0,
            totalCorrect = 0,
            currentCardId = null,
            currentKeywordIndex = 0,
            updatedAt = 0L,
        )
    }
}
