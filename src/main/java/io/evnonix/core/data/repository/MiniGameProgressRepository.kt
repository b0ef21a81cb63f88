/*
 * Maps a stored mini-game progress row to the LearnerProgress domain model, copying each field
 * unchanged.
 */
package io.evnonix.core.data.repository

import io.evnonix.core.database.entities.MiniGameProgressEntity
import io.evnonix.core.model.LearnerProgress

private fun MiniGameProgressEntity.toDomain() = LearnerProgress(
    totalPoints = totalPoints,
    rating = rating,
    totalAttempts = totalAttempts,
    totalCorrect = totalCorrect,
    currentCardId = currentCardId,
    currentKeywordIndex = currentKeywordIndex,
    updatedAt = updatedAt
)
